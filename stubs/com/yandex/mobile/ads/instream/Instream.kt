// Stand-in for the ad SDK's public instream types (not the real SDK).
package com.yandex.mobile.ads.instream

import yads.AdLoadError

class InstreamAdRequest(val adUnitId: String)

interface InstreamAd

interface InstreamAdLoadListener {
    fun onAdLoaded(instreamAd: InstreamAd)

    fun onAdFailedToLoad(error: InstreamAdRequestError)
}

class InstreamAdRequestError(error: AdLoadError) {
    val code = error.code
    val description = error.description
}

sealed class InstreamAdLoadResult {
    class Success(val ad: InstreamAd) : InstreamAdLoadResult()

    class Failure(val error: InstreamAdRequestError) : InstreamAdLoadResult()
}
