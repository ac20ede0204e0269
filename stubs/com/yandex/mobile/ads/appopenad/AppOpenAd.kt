// Stand-in for the Yandex Mobile Ads SDK (not the SDK): showing draws nothing; it reports the ad
// shown and then dismissed, on the main thread.
package com.yandex.mobile.ads.appopenad

import android.app.Activity
import android.os.Handler
import android.os.Looper

class AppOpenAd internal constructor() {
    private var listener: AppOpenAdEventListener? = null

    fun setAdEventListener(listener: AppOpenAdEventListener?) {
        this.listener = listener
    }

    /**
     * The activity is unused here, whereas the SDK shows the ad in it.
     */
    fun show(activity: Activity) {
        Handler(Looper.getMainLooper()).post {
            listener?.onAdShown()
            listener?.onAdDismissed()
        }
    }
}
