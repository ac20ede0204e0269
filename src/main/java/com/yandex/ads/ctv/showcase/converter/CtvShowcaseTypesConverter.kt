/*
 * Translates showcase requests and sizes from the public core types into internal ones, and
 * translates response sizes, load errors and impression data back the other way. Every method
 * builds its target with positional constructor arguments, so fields must stay in the order those
 * constructors expect. The theme factory is used only when a request names a preferred theme.
 */
package com.yandex.ads.ctv.showcase.converter

import com.yandex.ads.ctv.banner.CoreCtvAdLoadError
import com.yandex.ads.ctv.banner.CoreCtvImpressionData
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAdRequestData
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAdSize
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseResponseAdSize

import yads.af0
import yads.gf0
import yads.hf0
import yads.sr4
import yads.w4
import yads.x5
import yads.ye0
import yads.ze0

/**
 * Converter for showcase types (sizes, requests, load errors, impression data).
 */
internal class CtvShowcaseTypesConverter(
    private val requestedAdThemeFactory: sr4 = sr4()
) {

    public fun toInternalRequest(request: CoreCtvShowcaseAdRequestData): ye0 {
        // A null preferredTheme stays null, and the factory is not called.
        return ye0(
            request.adUnitId,
            request.contextQuery,
            request.contextTags,
            request.age,
            request.gender,
            request.location,
            request.parameters,
            request.biddingData,
            request.preferredTheme?.let { theme ->
                requestedAdThemeFactory.a(theme)
            }
        )
    }

    public fun toInternalSize(size: CoreCtvShowcaseAdSize): af0 {
        // Width and height are copied as is, and only the size type enum is mapped.
        return af0(
            size.width,
            size.height,
            when (size.sizeType) {
                CoreCtvShowcaseAdSize.SizeType.FIXED -> ze0.FIXED
                CoreCtvShowcaseAdSize.SizeType.FLEXIBLE -> ze0.FLEXIBLE
            }
        )
    }

    public fun toCoreResponseAdSize(
        size: hf0
    ): CoreCtvShowcaseResponseAdSize {
        // The first two fields are copied unchanged, and the third, an enum, is mapped by name.
        return CoreCtvShowcaseResponseAdSize(
            size.a,
            size.b,
            when (size.c) {
                gf0.FIXED -> CoreCtvShowcaseResponseAdSize.SizeType.FIXED
                gf0.FLEXIBLE -> CoreCtvShowcaseResponseAdSize.SizeType.FLEXIBLE
            }
        )
    }

    public fun toCoreLoadError(error: w4): CoreCtvAdLoadError {
        // All four fields of the internal error are copied in order, with no conversion.
        return CoreCtvAdLoadError(
            error.a,
            error.b,
            error.c,
            error.d
        )
    }

    public fun toCoreImpressionData(impressionData: x5?): CoreCtvImpressionData? {
        // A null input gives null; otherwise only field c is carried over.
        return impressionData?.let {
            CoreCtvImpressionData(
                it.c
            )
        }
    }
}
