// Stand-in for the Yandex Mobile Ads SDK (not the SDK): the reward a fully watched rewarded ad
// reports. It carries nothing here, because the game grants its own reward.
package com.yandex.mobile.ads.rewarded

class Reward internal constructor()
