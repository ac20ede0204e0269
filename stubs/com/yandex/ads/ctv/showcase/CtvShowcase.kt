// Stand-in for the ad SDK's public CTV showcase types (not the real SDK).
package com.yandex.ads.ctv.showcase

import android.location.Location
import com.yandex.ads.ctv.banner.CoreCtvAdTheme

interface CoreCtvShowcaseAd {
    val info: CoreCtvShowcaseAdInfo
}

data class CoreCtvShowcaseAdInfo(val adUnitId: String, val adSize: CoreCtvShowcaseResponseAdSize)

data class CoreCtvShowcaseAdRequestData(
    val adUnitId: String,
    val contextQuery: String? = null,
    val contextTags: List<String>? = null,
    val age: String? = null,
    val gender: String? = null,
    val location: Location? = null,
    val parameters: Map<String, String>? = null,
    val biddingData: String? = null,
    val preferredTheme: CoreCtvAdTheme? = null,
)

data class CoreCtvShowcaseAdSize(val width: Int, val height: Int, val sizeType: SizeType) {
    enum class SizeType { FIXED, FLEXIBLE }
}

data class CoreCtvShowcaseResponseAdSize(val width: Int, val height: Int, val sizeType: SizeType) {
    enum class SizeType { FIXED, FLEXIBLE }
}
