// Stand-in for the Yandex Mobile Ads SDK (not the SDK): no network; it answers every request with
// an ad for the requested unit, unless a test has asked for the next load to fail.
package com.yandex.mobile.ads.rewarded

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError

class RewardedAdLoader(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: RewardedAdLoadListener? = null

    fun setAdLoadListener(listener: RewardedAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(configuration: AdRequestConfiguration) {
        // The configuration is never read, so the unit id never affects the result;
        // failNextLoadWith is a test hook the SDK lacks.
        val failure = failNextLoadWith
        failNextLoadWith = null
        // Answers later on the main thread, like a network round trip; the listener is read at
        // answer time, so one cleared in between hears nothing.
        handler.post {
            val current = listener ?: return@post
            if (failure != null) {
                current.onAdFailedToLoad(AdRequestError(NETWORK_ERROR, failure))
            } else {
                current.onAdLoaded(RewardedAd())
            }
        }
    }

    companion object {
        private const val NETWORK_ERROR = 3

        /** Set by a test: the next load fails with this description. */
        @JvmStatic
        var failNextLoadWith: String? = null
    }
}
