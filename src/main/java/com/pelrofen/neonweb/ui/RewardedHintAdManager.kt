/*
 * Drives one Yandex rewarded ad through RewardedAdState. preload moves IDLE or ERROR to LOADING,
 * and the load listener then sets READY, or ERROR with the SDK's description. show moves READY to
 * SHOWING, and dismissal returns to IDLE. onClosedWithoutReward fires only on a dismissal with no
 * reward before it. release detaches the listeners and drops the loader and any waiting ad, so a
 * later preload starts over.
 */
package com.pelrofen.neonweb.ui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader

/**
 * One rewarded ad at a time for the given unit: preload it, show it once READY, load the next
 * after it closes. state and errorMessage are Compose state, so the dialogs follow them.
 */
class RewardedHintAdManager(context: Context, private val adUnitId: String) {
    private val appContext = context.applicationContext
    /**
     * Created on the first preload and reused until release.
     */
    private var loader: RewardedAdLoader? = null
    private var ad: RewardedAd? = null

    var state by mutableStateOf(
        if (isValidYandexAdUnitId(adUnitId)) RewardedAdState.IDLE else RewardedAdState.UNAVAILABLE,
    )
        private set

    var errorMessage by mutableStateOf<String?>(null)
        private set

    /** Starts a load unless one is running, an ad is waiting or showing, or the id is malformed. */
    fun preload() {
        if (state != RewardedAdState.IDLE && state != RewardedAdState.ERROR) return
        state = RewardedAdState.LOADING
        // Each new attempt clears the message, so old failure text is not shown while loading.
        errorMessage = null
        val loader = loader ?: RewardedAdLoader(appContext).also { created ->
            created.setAdLoadListener(
                object : RewardedAdLoadListener {
                    override fun onAdLoaded(rewarded: RewardedAd) {
                        ad = rewarded
                        state = RewardedAdState.READY
                    }

                    override fun onAdFailedToLoad(error: AdRequestError) {
                        // The description is set before state, so anything reacting to ERROR
                        // already sees the message.
                        errorMessage = error.description
                        state = RewardedAdState.ERROR
                    }
                },
            )
            loader = created
        }
        loader.loadAd(AdRequestConfiguration.Builder(adUnitId).build())
    }

    /**
     * Shows the loaded ad. onRewarded runs once the ad reports the reward; onClosedWithoutReward
     * when it closes without one. Returns true only when an ad was shown.
     */
    fun show(activity: Activity, onRewarded: () -> Unit, onClosedWithoutReward: () -> Unit): Boolean {
        val shown = ad ?: return false
        if (state != RewardedAdState.READY) return false
        // Clearing ad first makes a second show call return false.
        ad = null
        // Captured by the listener, so dismissal can tell whether the reward already arrived.
        var rewarded = false
        shown.setAdEventListener(
            object : RewardedAdEventListener {
                override fun onAdShown() = Unit

                override fun onRewarded(reward: Reward) {
                    rewarded = true
                    // invoke() names the parameter, not this listener's own onRewarded.
                    onRewarded.invoke()
                }

                override fun onAdDismissed() {
                    // Detaching the listener keeps later events from this ad from reaching the
                    // callbacks.
                    shown.setAdEventListener(null)
                    // An ad is shown once; IDLE lets the next preload fetch a fresh one.
                    state = RewardedAdState.IDLE
                    // After a reward, onRewarded has already run, so dismissal reports only the
                    // no-reward case.
                    if (!rewarded) onClosedWithoutReward()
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
