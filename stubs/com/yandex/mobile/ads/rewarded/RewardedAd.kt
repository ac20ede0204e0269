// Stand-in for the Yandex Mobile Ads SDK (not the SDK): showing plays no video; it reports the
// ad shown, the reward earned and the ad dismissed, in that order, on the main thread.
package com.yandex.mobile.ads.rewarded

import android.app.Activity
import android.os.Handler
import android.os.Looper

class RewardedAd internal constructor() {
    private var listener: RewardedAdEventListener? = null

    fun setAdEventListener(listener: RewardedAdEventListener?) {
        this.listener = listener
    }

    /**
     * The activity is unused here, whereas the SDK shows the ad in it.
     */
    fun show(activity: Activity) {
        Handler(Looper.getMainLooper()).post {
            listener?.onAdShown()
            listener?.onRewarded(Reward())
            listener?.onAdDismissed()
        }
    }
}
