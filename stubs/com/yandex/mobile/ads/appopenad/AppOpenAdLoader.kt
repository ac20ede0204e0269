// Stand-in for the Yandex Mobile Ads SDK (not the SDK): no network; it answers every request with
// an ad for the requested unit.
package com.yandex.mobile.ads.appopenad

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yandex.mobile.ads.common.AdRequestConfiguration

class AppOpenAdLoader(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AppOpenAdLoadListener? = null

    fun setAdLoadListener(listener: AppOpenAdLoadListener?) {
        this.listener = listener
    }

    /**
     * Configuration is ignored and failure is never reported, unlike the SDK.
     */
    fun loadAd(configuration: AdRequestConfiguration) {
        // Answers later on the main thread; a listener cleared in between hears nothing.
        handler.post { listener?.onAdLoaded(AppOpenAd()) }
    }
}
