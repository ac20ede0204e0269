// Stand-in for the ad SDK's public CTV banner types (not the real SDK).
package com.yandex.ads.ctv.banner

import android.location.Location

enum class CoreCtvAdTheme { LIGHT, DARK }

interface CoreCtvBannerAd {
    val info: CoreCtvBannerAdInfo
}

data class CoreCtvBannerAdInfo(val adUnitId: String, val adSize: CoreCtvBannerResponseAdSize)

data class CoreCtvBannerAdRequestData(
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

data class CoreCtvBannerAdSize(val width: Int, val height: Int, val sizeType: SizeType) {
    enum class SizeType { FIXED, FLEXIBLE }
}

data class CoreCtvBannerResponseAdSize(val width: Int, val height: Int, val sizeType: SizeType) {
    enum class SizeType { FIXED, FLEXIBLE }
}

data class CoreCtvImpressionData(val rawData: String)

data class CoreCtvAdLoadError(
    val code: Int,
    val description: String,
    val adUnitId: String?,
    val requestId: String?,
)

data class CoreCtvAdBindingFailure(val code: Int, val description: String)

sealed class CoreCtvAdBindingResult {
    object Success : CoreCtvAdBindingResult()

    data class Failure(val failure: CoreCtvAdBindingFailure) : CoreCtvAdBindingResult()
}

enum class CoreCtvAdClickFailureReason {
    URL_OPEN_FAILED,
    CLICK_HANDLING_FAILED,
    EMPTY_CLICK_URL,
    DEEPLINK_OPEN_FAILED,
    NO_CLICK_HANDLER,
}

sealed class CoreCtvAdClickResult {
    object Success : CoreCtvAdClickResult()

    data class Failure(val reason: CoreCtvAdClickFailureReason, val description: String?) : CoreCtvAdClickResult()
}
