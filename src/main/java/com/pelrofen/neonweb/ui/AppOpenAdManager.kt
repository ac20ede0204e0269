/*
 * Wraps the Yandex app-open loader in a small state machine that reuses RewardedAdState. load
 * moves IDLE or ERROR to LOADING, the listener sets READY or ERROR, show moves READY to SHOWING,
 * and dismissal returns to IDLE. The loader is created on the first load and kept for later ones,
 * and the ad is held until show takes it. A malformed ad unit id starts as UNAVAILABLE, and load
 * then never requests anything.
 */
package com.pelrofen.neonweb.ui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.yandex.mobile.ads.appopenad.AppOpenAd
import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener
import com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError

/** The app-open ad: load() fetches one, show() plays it once READY. state is Compose state. */
class AppOpenAdManager(context: Context, private val adUnitId: String) {
    /**
     * Only the application context is kept, so the manager holds no Activity between calls.
     */
    private val appContext = context.applicationContext
    private var loader: AppOpenAdLoader? = null
    private var ad: AppOpenAd? = null

    var state by mutableStateOf(
        if (isValidYandexAdUnitId(adUnitId)) RewardedAdState.IDLE else RewardedAdState.UNAVAILABLE,
    )
        private set

    /** Starts a load unless one is running, an ad is waiting or showing, or the id is malformed. */
    fun load() {
        if (state != RewardedAdState.IDLE && state != RewardedAdState.ERROR) return
        state = RewardedAdState.LOADING
        // The load listener is attached once, when the loader is created; release nulls the
        // loader, so the next load builds a fresh one with a new listener.
        val loader = loader ?: AppOpenAdLoader(appContext).also { created ->
            created.setAdLoadListener(
                object : AppOpenAdLoadListener {
                    override fun onAdLoaded(appOpenAd: AppOpenAd) {
                        ad = appOpenAd
                        state = RewardedAdState.READY
                    }

                    override fun onAdFailedToLoad(error: AdRequestError) {
                        state = RewardedAdState.ERROR
                    }
                },
            )
            loader = created
        }
        loader.loadAd(AdRequestConfiguration.Builder(adUnitId).build())
    }

    /** Shows the loaded ad; true only when one was shown. */
    fun show(activity: Activity): Boolean {
        val shown = ad ?: return false
        if (state != RewardedAdState.READY) return false
        // Clearing ad before showing makes a second show call return false.
        ad = null
        shown.setAdEventListener(
            object : AppOpenAdEventListener {
                override fun onAdShown() = Unit

                override fun onAdDismissed() {
                    // Detaching the listener keeps later events from this ad from touching state.
                    shown.setAdEventListener(null)
                    // IDLE, so a later load() can fetch the next one.
                    state = RewardedAdState.IDLE
                }
            },
        )
        state = RewardedAdState.SHOWING
        shown.show(activity)
        return true
    }

    /** Drops the listeners, so a load or ad that answers later changes nothing. */
    fun release() {
        loader?.setAdLoadListener(null)
        loader = null
        ad?.setAdEventListener(null)
        ad = null
    }
}

/**
 * Both ad managers check their ids with this before making any request.
 */
internal fun isValidYandexAdUnitId(value: String): Boolean {
    // The anchors make this a whole-string match: "R-M-123-45" passes, "xR-M-1-2" fails.
    return Regex("""^R-M-\d+-\d+$""").containsMatchIn(value)
}
