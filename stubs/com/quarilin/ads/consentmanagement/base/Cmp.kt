// Stand-in for the consent SDK's base types (not the real SDK).
package com.quarilin.ads.consentmanagement.base

import android.app.Activity
import android.content.Context

enum class CmpPresentationResult { PRESENTED, NOT_REQUIRED }

/** forceConsentRequired: present the form even when an answer is stored. */
class CmpDebugParameters(val forceConsentRequired: Boolean)

interface CmpPresenter {
    fun presentIfRequired(activity: Activity): CmpPresentationResult

    fun reset(context: Context)

    fun setDebugParameters(parameters: CmpDebugParameters)
}
