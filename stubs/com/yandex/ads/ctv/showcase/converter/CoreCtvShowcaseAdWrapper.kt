// Stand-in for the ad SDK's CTV showcase ad wrapper (not the real SDK).
package com.yandex.ads.ctv.showcase.converter

import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAd
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAdInfo
import yads.n63

internal class CoreCtvShowcaseAdWrapper(
    private val internalAd: n63,
    private val converter: CoreInternalCtvShowcaseConverter,
) : CoreCtvShowcaseAd {
    override val info: CoreCtvShowcaseAdInfo
        get() = converter.toCoreAdInfo(internalAd.a)
}
