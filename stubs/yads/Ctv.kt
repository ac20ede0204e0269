// Stand-in for the ad SDK's internal CTV banner and showcase models (not the real SDK).
// Field names (a, b, c, ...) are the ones the converters read.
package yads

import android.location.Location
import com.yandex.ads.ctv.banner.CoreCtvAdTheme

/** Internal banner ad and its info. */
class c63(val a: e63)

data class e63(val a: String, val b: me0)

/** Banner response size. */
data class me0(val a: Int, val b: Int, val c: le0)

enum class le0 { FIXED, FLEXIBLE }

/** Banner requested size. */
data class ge0(val a: Int, val b: Int, val c: fe0)

enum class fe0 { FIXED, FLEXIBLE }

/** Banner request. */
data class ee0(
    val a: String,
    val b: String?,
    val c: List<String>?,
    val d: String?,
    val e: String?,
    val f: Location?,
    val g: Map<String, String>?,
    val h: String?,
    val i: String?,
)

/** Internal showcase ad and its info. */
class n63(val a: p63)

data class p63(val a: String, val b: hf0)

/** Showcase response size. */
data class hf0(val a: Int, val b: Int, val c: gf0)

enum class gf0 { FIXED, FLEXIBLE }

/** Showcase requested size. */
data class af0(val a: Int, val b: Int, val c: ze0)

enum class ze0 { FIXED, FLEXIBLE }

/** Showcase request. */
data class ye0(
    val a: String,
    val b: String?,
    val c: List<String>?,
    val d: String?,
    val e: String?,
    val f: Location?,
    val g: Map<String, String>?,
    val h: String?,
    val i: String?,
)

/** Impression data: c is the raw JSON. */
data class x5(val c: String)

/** Load error: code, description, ad unit id, request id. */
data class w4(val a: Int, val b: String, val c: String?, val d: String?)

/** Binding failure: code and description. */
data class s53(val a: Int, val b: String)

sealed class w53

object v53 : w53()

data class u53(val a: s53) : w53()

sealed class a63

object z53 : a63()

/** Click failure: reason and description. */
data class y53(val a: x53, val b: String?) : a63()

enum class x53 { URL_OPEN_FAILED, CLICK_HANDLING_FAILED, EMPTY_CLICK_URL, DEEPLINK_OPEN_FAILED, NO_CLICK_HANDLER }

/** Turns the public theme into the name the ad request carries. */
class sr4 {
    fun a(theme: CoreCtvAdTheme): String = theme.name.lowercase()
}
