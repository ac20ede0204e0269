// Stand-in for the Yandex Mobile Ads SDK (not the SDK): the app-open ad's event callbacks.
package com.yandex.mobile.ads.appopenad

interface AppOpenAdEventListener {
    fun onAdShown()
    fun onAdDismissed()
}
