/*
 * Exercises the instream and native bulk ad loaders under Robolectric through both the listener
 * API and the suspending API. Listener results land in the shared received list in arrival order,
 * and the tests read them by index after running the main looper, because that is where the
 * responses are delivered. A blank or empty unit id is expected to fail with error code 2 on both
 * paths.
 */
package com.yandex.mobile.ads

import android.os.Looper
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.instream.InstreamAd
import com.yandex.mobile.ads.instream.InstreamAdLoadListener
import com.yandex.mobile.ads.instream.InstreamAdLoadResult
import com.yandex.mobile.ads.instream.InstreamAdLoader
import com.yandex.mobile.ads.instream.InstreamAdRequest
import com.yandex.mobile.ads.instream.InstreamAdRequestError
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeBulkAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeBulkAdLoadResult
import com.yandex.mobile.ads.nativeads.NativeBulkAdLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdLoadersTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Both listeners write here, so indexes follow the order the loads answer in; JUnit makes a
     * new test instance per test, so each test starts with an empty list.
     */
    private val received = mutableListOf<Any>()

    private val instreamListener = object : InstreamAdLoadListener {
        override fun onAdLoaded(instreamAd: InstreamAd) { received += instreamAd }
        override fun onAdFailedToLoad(error: InstreamAdRequestError) { received += error }
    }

    private val nativeListener = object : NativeBulkAdLoadListener {
        override fun onAdsLoaded(nativeAds: List<NativeAd>) { received.add(nativeAds) }
        override fun onAdsFailedToLoad(error: AdRequestError) { received += error }
    }

    /**
     * Robolectric's main looper does not run posted tasks by itself, so tests call this to deliver
     * every pending callback before asserting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Responses arrive on the main looper, so the call starts there and the looper is run to the end.
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> call(block: suspend () -> T): T {
        // Unconfined runs the block on this thread up to its first suspension, so the load has
        // started before idle() runs; getCompleted throws IllegalStateException if the block is
        // still unfinished afterwards.
        val result = CoroutineScope(Dispatchers.Unconfined).async { block() }
        idle()
        return result.getCompleted()
    }

    @Test
    fun instreamLoadsByCallbackAndSuspendCallAndFailsForBlankUnit() {
        val loader = InstreamAdLoader(context)
        loader.loadAd(InstreamAdRequest("R-M-1"), instreamListener)
        // A unit id of only a space counts as invalid as well, and the assertion below expects its
        // error second, after the valid load.
        loader.loadAd(InstreamAdRequest(" "), instreamListener)
        idle()
        assertTrue(received[0] is InstreamAd)
        assertEquals(2, (received[1] as InstreamAdRequestError).code)
        assertTrue(call { loader.loadAd(InstreamAdRequest("R-M-1")) } is InstreamAdLoadResult.Success)
        val failure = call { loader.loadAd(InstreamAdRequest("")) } as InstreamAdLoadResult.Failure
        assertEquals(2, failure.error.code)
    }

    @Test
    fun instreamCancelLoadingDropsTheRunningLoad() {
        val loader = InstreamAdLoader(context)
        loader.loadAd(InstreamAdRequest("R-M-1"), instreamListener)
        // Cancelling before the looper runs means the queued answer must never reach the listener;
        // the second load then shows the loader still answers after a cancel.
        loader.cancelLoading()
        idle()
        assertTrue(received.isEmpty())
        loader.loadAd(InstreamAdRequest("R-M-1"), instreamListener)
        idle()
        assertEquals(1, received.size)
    }

    @Test
    fun nativeBulkLoadsTheRequestedCountAndFailsForBlankUnit() {
        val loader = NativeBulkAdLoader(context)
        loader.loadAds(AdRequest("R-M-2"), 3, nativeListener)
        idle()
        // single() also checks that all three ads came in one callback as one list, not as three
        // separate calls.
        assertEquals(3, (received.single() as List<*>).size)
        val success = call { loader.loadAds(AdRequest("R-M-2"), 2) } as NativeBulkAdLoadResult.Success
        assertEquals(2, success.ads.size)
        val failure = call { loader.loadAds(AdRequest(""), 2) } as NativeBulkAdLoadResult.Failure
        assertEquals(2, failure.error.code)
    }
}
