/*
 * Checks the CTV banner and showcase converters in both directions. Public size and request types
 * go into the internal yads models, and internal ads, impression data, load errors and binding or
 * click results come back as the public ones. Each test builds a types converter, hands it to the
 * core converter, and compares whole data objects, so a field that is dropped, swapped or
 * misplaced fails the equality check. Enum cases are matched by name over every entry, so a case
 * added on one side only makes valueOf throw.
 */
package com.yandex.ads.ctv

import com.yandex.ads.ctv.banner.CoreCtvAdBindingFailure
import com.yandex.ads.ctv.banner.CoreCtvAdBindingResult
import com.yandex.ads.ctv.banner.CoreCtvAdClickResult
import com.yandex.ads.ctv.banner.CoreCtvAdLoadError
import com.yandex.ads.ctv.banner.CoreCtvAdTheme
import com.yandex.ads.ctv.banner.CoreCtvBannerAdInfo
import com.yandex.ads.ctv.banner.CoreCtvBannerAdRequestData
import com.yandex.ads.ctv.banner.CoreCtvBannerAdSize
import com.yandex.ads.ctv.banner.CoreCtvBannerResponseAdSize
import com.yandex.ads.ctv.banner.CoreCtvImpressionData
import com.yandex.ads.ctv.banner.converter.CoreInternalCtvConverter
import com.yandex.ads.ctv.banner.converter.CtvBannerTypesConverter
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAdInfo
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAdRequestData
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAdSize
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseResponseAdSize
import com.yandex.ads.ctv.showcase.converter.CoreInternalCtvShowcaseConverter
import com.yandex.ads.ctv.showcase.converter.CtvShowcaseTypesConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import yads.a63
import yads.af0
import yads.c63
import yads.e63
import yads.ee0
import yads.fe0
import yads.ge0
import yads.gf0
import yads.hf0
import yads.le0
import yads.me0
import yads.n63
import yads.p63
import yads.s53
import yads.u53
import yads.v53
import yads.w4
import yads.w53
import yads.x5
import yads.x53
import yads.y53
import yads.ye0
import yads.z53
import yads.ze0

class CtvConvertersTest {
    private val tags = listOf("sport")
    private val params = mapOf("k" to "v")
    /**
     * The same four values in internal and public form, shared by both tests, so each converter
     * must carry code, description, unit id and request id across in that order.
     */
    private val loadError = w4(3, "no fill", "R-C-1", "req")
    private val coreLoadError = CoreCtvAdLoadError(3, "no fill", "R-C-1", "req")

    // Binding and click results map the same way in both converters; each reason keeps its name.
    private fun checkResults(binding: (w53) -> CoreCtvAdBindingResult, click: (a63) -> CoreCtvAdClickResult) {
        assertEquals(CoreCtvAdBindingResult.Success, binding(v53))
        assertEquals(
            CoreCtvAdBindingResult.Failure(CoreCtvAdBindingFailure(4, "not shown")),
            binding(u53(s53(4, "not shown"))),
        )
        assertEquals(CoreCtvAdClickResult.Success, click(z53))
        // Every internal click reason is tried. The comparison goes by name because the two enums
        // are distinct types, so a reason with no public counterpart of the same name fails here.
        for (reason in x53.entries) {
            // The cast fails the test by itself if a click failure comes back as Success.
            val failure = click(y53(reason, "why")) as CoreCtvAdClickResult.Failure
            assertEquals(reason.name, failure.reason.name)
            assertEquals("why", failure.description)
        }
    }

    @Test
    fun bannerConvertersMapBothWays() {
        val types = CtvBannerTypesConverter()
        val converter = CoreInternalCtvConverter(types)
        // Each public size type must become the internal type of the same name, with 960 and 540
        // kept as width and height; fe0.valueOf throws if a name has no internal match.
        for (type in CoreCtvBannerAdSize.SizeType.entries) {
            assertEquals(ge0(960, 540, fe0.valueOf(type.name)), types.toInternalSize(CoreCtvBannerAdSize(960, 540, type)))
        }
        // The reverse direction is checked through the public info of the wrapped ad, so 640 by
        // 360 and the size type must survive the wrapping.
        for (type in le0.entries) {
            assertEquals(
                CoreCtvBannerAdInfo("R-C-1", CoreCtvBannerResponseAdSize(640, 360, CoreCtvBannerResponseAdSize.SizeType.valueOf(type.name))),
                converter.wrapAd(c63(e63("R-C-1", me0(640, 360, type)))).info,
            )
        }
        // All nine request fields are set and compared by position; location stays null on both
        // sides and the DARK theme is expected as its lowercase name "dark".
        assertEquals(
            ee0("R-C-1", "tv", tags, "30", "f", null, params, "bid", "dark"),
            types.toInternalRequest(CoreCtvBannerAdRequestData("R-C-1", "tv", tags, "30", "f", null, params, "bid", CoreCtvAdTheme.DARK)),
        )
        // With only the unit id given, the theme is null, and the ninth field, i, where the theme
        // lands above, must stay null rather than take a default.
        assertNull(types.toInternalRequest(CoreCtvBannerAdRequestData("R-C-1")).i)
        assertEquals(coreLoadError, types.toCoreLoadError(loadError))
        // Impression data passes the raw string through unchanged, and the next line expects null
        // in to give null out rather than an empty object.
        assertEquals(CoreCtvImpressionData("{}"), converter.toCoreImpressionData(x5("{}")))
        assertNull(converter.toCoreImpressionData(null))
        // Method references let the shared check run against this converter's own result mappers.
        checkResults(converter::toCoreBindingResult, converter::toCoreClickResult)
    }

    @Test
    fun showcaseConvertersMapBothWays() {
        // Mirrors the banner test with the showcase types, a 320 by 180 requested size, a 1280 by
        // 720 response size and the LIGHT theme, expected as "light".
        val types = CtvShowcaseTypesConverter()
        val converter = CoreInternalCtvShowcaseConverter(types)
        for (type in CoreCtvShowcaseAdSize.SizeType.entries) {
            assertEquals(af0(320, 180, ze0.valueOf(type.name)), types.toInternalSize(CoreCtvShowcaseAdSize(320, 180, type)))
        }
        for (type in gf0.entries) {
            assertEquals(
                CoreCtvShowcaseAdInfo("R-S-1", CoreCtvShowcaseResponseAdSize(1280, 720, CoreCtvShowcaseResponseAdSize.SizeType.valueOf(type.name))),
                converter.wrapAd(n63(p63("R-S-1", hf0(1280, 720, type)))).info,
            )
        }
        assertEquals(
            ye0("R-S-1", "tv", tags, "30", "m", null, params, "bid", "light"),
            types.toInternalRequest(CoreCtvShowcaseAdRequestData("R-S-1", "tv", tags, "30", "m", null, params, "bid", CoreCtvAdTheme.LIGHT)),
        )
        // As for the banner, a request without a theme must leave field i null.
        assertNull(types.toInternalRequest(CoreCtvShowcaseAdRequestData("R-S-1")).i)
        assertEquals(coreLoadError, types.toCoreLoadError(loadError))
        assertEquals(CoreCtvImpressionData("{}"), converter.toCoreImpressionData(x5("{}")))
        assertNull(converter.toCoreImpressionData(null))
        checkResults(converter::toCoreBindingResult, converter::toCoreClickResult)
    }
}
