// Stand-in for the Yandex Mobile Ads SDK (not the SDK): the app-open loader's result callbacks.
package com.yandex.mobile.ads.appopenad

import com.yandex.mobile.ads.common.AdRequestError

interface AppOpenAdLoadListener {
    fun onAdLoaded(appOpenAd: AppOpenAd)
    fun onAdFailedToLoad(error: AdRequestError)
}
