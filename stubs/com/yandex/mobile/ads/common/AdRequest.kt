// Stand-in for the ad SDK's public ad request (not the real SDK).
package com.yandex.mobile.ads.common

class AdRequest(val adUnitId: String)
