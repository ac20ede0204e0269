/*
 * Cleans up stored data and then shows a consent form through a presenter created on first use.
 * Cleanup runs first on the IO dispatcher, using a name built from the app's package name;
 * presentation then runs on the main dispatcher. All three public methods share one cached
 * presenter, so whichever runs first creates it. If the factory returns null, the method that
 * needed the presenter throws CmpDependencyNotFoundException.
 */
package com.quarilin.ads.base.consentmanagement

import android.app.Activity
import android.content.Context
import com.quarilin.ads.consentmanagement.base.CmpDebugParameters
import com.quarilin.ads.consentmanagement.base.CmpPresentationResult
import com.quarilin.ads.consentmanagement.base.CmpPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import yads.vc3
import yads.y1

class CmpWrapper(
    private val cmpPresenterFactory: CmpPresenterFactory = CmpPresenterFactory(),
    private val cmpCleaner: CmpCleanerImpl = CmpCleanerImpl(),
) {
    /**
     * Set once from the factory and then reused; only read or written inside Main.immediate
     * blocks.
     */
    private var presenter: CmpPresenter? = null

    /**
     * Throws instead of returning null, so the exception reaches the caller of whichever suspend
     * method needed the presenter.
     */
    private fun initializePresenter(): CmpPresenter =
        cmpPresenterFactory.makePresenter()
            ?: throw CmpDependencyNotFoundException()

    /**
     * Falls back to y1.a() whenever the given context is not itself an Activity, for example an
     * application context.
     */
    private fun resolveActivity(context: Context? = null): Activity? =
        context as? Activity ?: y1.a()

    suspend fun requestCmpConsentIfRequired(context: Context): CmpPresentationResult {
        val appContext = context.applicationContext
        // For the package com.example.app, this gives "com.example.app_preferences".
        val defaultPreferenceFilename = appContext.packageName + DEFAULT_PREFERENCES_POSTFIX

        // withContext suspends until the cleanup block completes, so cleanup always finishes
        // before any presentation starts.
        withContext(Dispatchers.IO) {
            val defaultPreferences = vc3.a(appContext, defaultPreferenceFilename)

            cmpCleaner.cleanUpIfNeeded(defaultPreferences)
        }

        return withContext(Dispatchers.Main.immediate) {
            val activity = resolveActivity(context)
                ?: return@withContext CmpPresentationResult.NOT_REQUIRED

            val currentPresenter = presenter
                ?: initializePresenter().also { presenter = it }

            currentPresenter.presentIfRequired(activity)
        }
    }

    suspend fun reset(context: Context) {
        withContext(Dispatchers.Main.immediate) {
            val currentPresenter = presenter
                ?: initializePresenter().also { presenter = it }

            currentPresenter.reset(context.applicationContext)
        }
    }

    suspend fun setDebugParameters(parameters: CmpDebugParameters) {
        withContext(Dispatchers.Main.immediate) {
            val currentPresenter = presenter
                ?: initializePresenter().also { presenter = it }

            currentPresenter.setDebugParameters(parameters)
        }
    }

    private companion object {
        private const val DEFAULT_PREFERENCES_POSTFIX = "_preferences"
    }
}
