// Stand-in for the ad SDK's public native ad types (not the real SDK).
package com.yandex.mobile.ads.nativeads

import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import yads.NativeBulkItem

/**
 * Empty here; the SDK's native ad exposes assets and binds to a view.
 */
interface NativeAd

class NativeAdImpl(private val item: NativeBulkItem) : NativeAd

class NativeAdOptions

class NativeAdRequestConfiguration(val adRequest: AdRequest, val options: NativeAdOptions)

class NativeAdRequestConfigurationConverter {
    fun convert(adRequest: AdRequest, options: NativeAdOptions) = NativeAdRequestConfiguration(adRequest, options)
}

interface NativeBulkAdLoadListener {
    fun onAdsLoaded(nativeAds: List<NativeAd>)

    fun onAdsFailedToLoad(error: AdRequestError)
}

sealed class NativeBulkAdLoadResult {
    class Success(val ads: List<NativeAd>) : NativeBulkAdLoadResult()

    class Failure(val error: AdRequestError) : NativeBulkAdLoadResult()
}
