// Stand-in for the Yandex Mobile Ads SDK (not the SDK): the rewarded ad's event callbacks.
package com.yandex.mobile.ads.rewarded

interface RewardedAdEventListener {
    fun onAdShown()
    fun onRewarded(reward: Reward)
    fun onAdDismissed()
}
