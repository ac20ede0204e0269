/*
 * Copies request, size, impression and load-error data between the public CoreCtv types and the
 * internal yads types. Methods named toInternal go from core to internal, and toCore methods go
 * the other way. Each method is a field-by-field copy that holds no state between calls. The only
 * collaborator is the sr4 factory, which is used for the preferred theme.
 */
package com.yandex.ads.ctv.banner.converter

import com.yandex.ads.ctv.banner.CoreCtvAdLoadError
import com.yandex.ads.ctv.banner.CoreCtvBannerAdRequestData
import com.yandex.ads.ctv.banner.CoreCtvBannerAdSize
import com.yandex.ads.ctv.banner.CoreCtvBannerResponseAdSize
import com.yandex.ads.ctv.banner.CoreCtvImpressionData

import yads.ee0
import yads.fe0
import yads.ge0
import yads.le0
import yads.me0
import yads.sr4
import yads.w4
import yads.x5

internal class CtvBannerTypesConverter(
    private val requestedAdThemeFactory: sr4 = sr4()
) {

    fun toInternalSize(size: CoreCtvBannerAdSize): ge0 {
        // Width and height are copied as-is, and the size type maps by matching names FIXED and
        // FLEXIBLE.
        return ge0(
            size.width,
            size.height,
            when (size.sizeType) {
                CoreCtvBannerAdSize.SizeType.FIXED -> fe0.FIXED
                CoreCtvBannerAdSize.SizeType.FLEXIBLE -> fe0.FLEXIBLE
            }
        )
    }

    fun toCoreResponseAdSize(responseAdSize: me0): CoreCtvBannerResponseAdSize {
        // Fields a and b are copied by position, and c selects the core size type.
        return CoreCtvBannerResponseAdSize(
            responseAdSize.a,
            responseAdSize.b,
            when (responseAdSize.c) {
                le0.FIXED -> CoreCtvBannerResponseAdSize.SizeType.FIXED
                le0.FLEXIBLE -> CoreCtvBannerResponseAdSize.SizeType.FLEXIBLE
            }
        )
    }

    fun toCoreImpressionData(impressionData: x5?): CoreCtvImpressionData? {
        // Only field c of x5 is carried over. A null input returns null without building anything.
        return impressionData?.let { CoreCtvImpressionData(it.c) }
    }

    fun toInternalRequest(request: CoreCtvBannerAdRequestData): ee0 {
        // Arguments are positional, so their order must follow the ee0 constructor. A null
        // preferredTheme stays null, and sr4.a runs only for a non-null theme.
        return ee0(
            request.adUnitId,
            request.contextQuery,
            request.contextTags,
            request.age,
            request.gender,
            request.location,
            request.parameters,
            request.biddingData,
            request.preferredTheme?.let { requestedAdThemeFactory.a(it) },
        )
    }

    fun toCoreLoadError(error: w4): CoreCtvAdLoadError {
        // All four fields are copied by position in the order a, b, c, d.
        return CoreCtvAdLoadError(
            error.a,
            error.b,
            error.c,
            error.d
        )
    }
}
