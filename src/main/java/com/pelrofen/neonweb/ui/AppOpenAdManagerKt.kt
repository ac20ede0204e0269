@file:JvmName("AppOpenAdManagerKt")

package com.pelrofen.neonweb.ui

internal fun isValidYandexAdUnitId(value: String): Boolean {
    // The anchors make this a whole-string match: "R-M-123-45" passes, "xR-M-1-2" fails.
    return Regex("""^R-M-\d+-\d+$""").containsMatchIn(value)
}
