// Stand-in for the consent SDK's presenter factory, cleaner and wrapper provider (not the real SDK).
package com.quarilin.ads.base.consentmanagement

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.quarilin.ads.consentmanagement.base.CmpDebugParameters
import com.quarilin.ads.consentmanagement.base.CmpPresentationResult
import com.quarilin.ads.consentmanagement.base.CmpPresenter
import yads.vc3
import yads.y1

class CmpDependencyNotFoundException : Exception("No consent management dependency found")

class CmpPresenterFactory {
    fun makePresenter(): CmpPresenter? = PreferencesCmpPresenter()
}

/** Keeps the consent answer in SharedPreferences; there is no form to show, so presenting records the answer. */
private class PreferencesCmpPresenter : CmpPresenter {
    private var debugParameters: CmpDebugParameters? = null

    override fun presentIfRequired(activity: Activity): CmpPresentationResult {
        val preferences = vc3.a(activity, PREFERENCES)
        if (preferences.getBoolean(KEY_ANSWERED, false) && debugParameters?.forceConsentRequired != true) {
            return CmpPresentationResult.NOT_REQUIRED
        }
        y1.b(activity)
        preferences.edit().putBoolean(KEY_ANSWERED, true).apply()
        return CmpPresentationResult.PRESENTED
    }

    override fun reset(context: Context) {
        vc3.a(context, PREFERENCES).edit().remove(KEY_ANSWERED).apply()
    }

    override fun setDebugParameters(parameters: CmpDebugParameters) {
        debugParameters = parameters
    }

    private companion object {
        const val PREFERENCES = "cmp_consent"
        const val KEY_ANSWERED = "answered"
    }
}

/** Removes consent keys an older version left in the app's default preferences. */
class CmpCleanerImpl {
    fun cleanUpIfNeeded(preferences: SharedPreferences) {
        val stale = preferences.all.keys.filter { it.startsWith(LEGACY_PREFIX) }
        if (stale.isNotEmpty()) preferences.edit().apply { stale.forEach(::remove) }.apply()
    }

    private companion object {
        const val LEGACY_PREFIX = "cmp_"
    }
}

object CmpWrapperProvider {
    private val instance by lazy { CmpWrapper() }

    fun getWrapper(): CmpWrapper = instance
}
