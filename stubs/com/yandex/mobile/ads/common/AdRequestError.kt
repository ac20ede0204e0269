// Stand-in for the ad SDK's public ad request error (not the real SDK).
package com.yandex.mobile.ads.common

class AdRequestError(val code: Int, val description: String)
