/*
 * Converts internal CTV banner types into their CoreCtv counterparts: ad info, impression data,
 * binding results and click results. It also wraps an internal c63 ad as a CoreCtvBannerAd. Size
 * and impression conversions are delegated to the injected CtvBannerTypesConverter, so this class
 * adds only the result and failure mappings. The when expressions over w53, a63 and x53 have no
 * else branch, so adding a new subtype or enum constant there requires a matching branch here.
 */
package com.yandex.ads.ctv.banner.converter

import com.yandex.ads.ctv.banner.CoreCtvAdBindingFailure
import com.yandex.ads.ctv.banner.CoreCtvAdBindingResult
import com.yandex.ads.ctv.banner.CoreCtvAdClickFailureReason
import com.yandex.ads.ctv.banner.CoreCtvAdClickResult
import com.yandex.ads.ctv.banner.CoreCtvBannerAd
import com.yandex.ads.ctv.banner.CoreCtvBannerAdInfo
import com.yandex.ads.ctv.banner.CoreCtvImpressionData

import yads.a63
import yads.c63
import yads.e63
import yads.s53
import yads.u53
import yads.v53
import yads.w53
import yads.x5
import yads.x53
import yads.y53
import yads.z53

/**
 * Converter for converting internal ctv models to CoreCtv models.
 *
 *
 * Also this converter is responsible for correctly wrapping internal ctv ad to [CoreCtvBannerAd]
 *
 */
internal class CoreInternalCtvConverter(
    private val typesConverter: CtvBannerTypesConverter = CtvBannerTypesConverter()
) {

    /**
     * Wraps internal ctv banner ad into core ctv banner ad interface.
     *
     * @param internalAd Internal ctv banner ad.
     * @return Core ctv banner ad.
     */
    fun wrapAd(internalAd: c63): CoreCtvBannerAd {
        // Passes this converter itself into the wrapper, so the wrapper shares the same
        // typesConverter rather than creating its own.
        return CoreCtvBannerAdWrapper(internalAd, this)
    }

    fun toCoreAdInfo(info: e63): CoreCtvBannerAdInfo {
        // Field a is copied unchanged, while field b is routed through the response-size mapping
        // of typesConverter.
        return CoreCtvBannerAdInfo(
            info.a,
            typesConverter.toCoreResponseAdSize(info.b)
        )
    }

    fun toCoreImpressionData(impressionData: x5?): CoreCtvImpressionData? {
        // Delegated entirely, so a null input yields null here too.
        return typesConverter.toCoreImpressionData(impressionData)
    }

    private fun toCoreBindingFailure(error: s53): CoreCtvAdBindingFailure {
        // Fields are copied by position, so the order a, b must match the CoreCtvAdBindingFailure
        // constructor.
        return CoreCtvAdBindingFailure(error.a, error.b)
    }

    fun toCoreBindingResult(result: w53): CoreCtvAdBindingResult {
        // This is an exhaustive when with no else branch. Only the failure case carries a payload,
        // which goes through toCoreBindingFailure.
        return when (result) {
            is v53 -> {
                CoreCtvAdBindingResult.Success
            }
            is u53 -> {
                CoreCtvAdBindingResult.Failure(toCoreBindingFailure(result.a))
            }
        }
    }

    fun toCoreClickResult(result: a63): CoreCtvAdClickResult {
        return when (result) {
            is z53 -> {
                CoreCtvAdClickResult.Success
            }
            is y53 -> {
                // The reason is translated through toCoreClickFailureReason, while result.b is
                // passed through unchanged.
                CoreCtvAdClickResult.Failure(
                    toCoreClickFailureReason(result.a),
                    result.b
                )
            }
        }
    }

    private fun toCoreClickFailureReason(reason: x53): CoreCtvAdClickFailureReason {
        // Each constant maps one-to-one to the core constant of the same name. An x53 constant
        // without a branch here stops compilation.
        return when (reason) {
            x53.URL_OPEN_FAILED -> CoreCtvAdClickFailureReason.URL_OPEN_FAILED
            x53.CLICK_HANDLING_FAILED -> CoreCtvAdClickFailureReason.CLICK_HANDLING_FAILED
            x53.EMPTY_CLICK_URL -> CoreCtvAdClickFailureReason.EMPTY_CLICK_URL
            x53.DEEPLINK_OPEN_FAILED -> CoreCtvAdClickFailureReason.DEEPLINK_OPEN_FAILED
            x53.NO_CLICK_HANDLER -> CoreCtvAdClickFailureReason.NO_CLICK_HANDLER
        }
    }
}
