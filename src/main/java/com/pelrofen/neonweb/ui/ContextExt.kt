/*
 * Unwraps ContextWrapper layers by following baseContext until an Activity appears; a chain that
 * never reaches one yields null.
 */
package com.pelrofen.neonweb.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** The Activity behind this context; Compose may hand out a ContextWrapper around it. */
fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
