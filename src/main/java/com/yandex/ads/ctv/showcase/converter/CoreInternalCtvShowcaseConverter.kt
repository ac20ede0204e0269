/*
 * Maps internal showcase objects to the public core types that callers see. Ad info, binding
 * outcomes and click outcomes are translated here, while response sizes and impression data are
 * handed to a shared CtvShowcaseTypesConverter. wrapAd passes this same converter instance to the
 * wrapper it creates. The result and reason mappings use when expressions with no else branch, so
 * a new internal case stops compilation until it is mapped here.
 */
package com.yandex.ads.ctv.showcase.converter

import com.yandex.ads.ctv.banner.CoreCtvAdBindingFailure
import com.yandex.ads.ctv.banner.CoreCtvAdBindingResult
import com.yandex.ads.ctv.banner.CoreCtvAdClickFailureReason
import com.yandex.ads.ctv.banner.CoreCtvAdClickResult
import com.yandex.ads.ctv.banner.CoreCtvImpressionData
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAd
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAdInfo

import yads.a63
import yads.n63
import yads.p63
import yads.s53
import yads.u53
import yads.v53
import yads.w53
import yads.x5
import yads.x53
import yads.y53
import yads.z53

/**
 * Converter that handles the mapping from the internal showcase types to the public
 * core types for [CoreCtvShowcaseAd].
 */
internal class CoreInternalCtvShowcaseConverter(
    private val typesConverter: CtvShowcaseTypesConverter = CtvShowcaseTypesConverter()
) {

    /**
     * Wraps the internal CTV Showcase ad in [CoreCtvShowcaseAd] to expose its public API.
     */
    fun wrapAd(internalAd: n63): CoreCtvShowcaseAd {
        // The wrapper receives this converter itself, so any conversions it makes go through the
        // same typesConverter.
        return CoreCtvShowcaseAdWrapper(internalAd, this)
    }

    /**
     * Converts [p63] to the public [CoreCtvShowcaseAdInfo].
     */
    fun toCoreAdInfo(info: p63): CoreCtvShowcaseAdInfo {
        // The first field is passed through unchanged, and only the size needs translating.
        return CoreCtvShowcaseAdInfo(
            info.a,
            typesConverter.toCoreResponseAdSize(info.b)
        )
    }

    fun toCoreBindingResult(result: w53): CoreCtvAdBindingResult {
        // Success carries no data, while a failure keeps its payload by converting it through
        // toCoreBindingFailure.
        return when (result) {
            is v53 -> CoreCtvAdBindingResult.Success
            is u53 -> {
                CoreCtvAdBindingResult.Failure(toCoreBindingFailure(result.a))
            }
        }
    }

    fun toCoreClickResult(result: a63): CoreCtvAdClickResult {
        return when (result) {
            is z53 -> CoreCtvAdClickResult.Success
            is y53 -> {
                // The reason is mapped by name, and result.b is passed through unchanged as the
                // second argument.
                CoreCtvAdClickResult.Failure(
                    toCoreClickFailureReason(result.a),
                    result.b
                )
            }
        }
    }

    fun toCoreImpressionData(impressionData: x5?): CoreCtvImpressionData? {
        // A null input yields null.
        return typesConverter.toCoreImpressionData(impressionData)
    }

    private fun toCoreBindingFailure(error: s53): CoreCtvAdBindingFailure {
        return CoreCtvAdBindingFailure(
            error.a,
            error.b
        )
    }

    private fun toCoreClickFailureReason(reason: x53): CoreCtvAdClickFailureReason {
        // Each internal constant maps to the public constant with the same name.
        return when (reason) {
            x53.CLICK_HANDLING_FAILED -> CoreCtvAdClickFailureReason.CLICK_HANDLING_FAILED
            x53.URL_OPEN_FAILED -> CoreCtvAdClickFailureReason.URL_OPEN_FAILED
            x53.DEEPLINK_OPEN_FAILED -> CoreCtvAdClickFailureReason.DEEPLINK_OPEN_FAILED
            x53.EMPTY_CLICK_URL -> CoreCtvAdClickFailureReason.EMPTY_CLICK_URL
            x53.NO_CLICK_HANDLER -> CoreCtvAdClickFailureReason.NO_CLICK_HANDLER
        }
    }
}
