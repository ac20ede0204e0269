// Stand-in for the ad SDK's CTV banner ad wrapper (not the real SDK).
package com.yandex.ads.ctv.banner.converter

import com.yandex.ads.ctv.banner.CoreCtvBannerAd
import com.yandex.ads.ctv.banner.CoreCtvBannerAdInfo
import yads.c63

internal class CoreCtvBannerAdWrapper(
    private val internalAd: c63,
    private val converter: CoreInternalCtvConverter,
) : CoreCtvBannerAd {
    override val info: CoreCtvBannerAdInfo
        get() = converter.toCoreAdInfo(internalAd.a)
}
