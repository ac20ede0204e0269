/*
 * Drives one consent manager through a fixed sequence of presentation requests in a Robolectric
 * app and checks each result. The steps share the manager and the app's stored answer, so each
 * expectation depends on the ones before it, and reordering the steps changes what each one should
 * expect.
 */
package com.quarilin.ads.base.consentmanagement

import android.app.Activity
import com.quarilin.ads.consentmanagement.base.CmpDebugParameters
import com.quarilin.ads.consentmanagement.base.CmpPresentationResult.NOT_REQUIRED
import com.quarilin.ads.consentmanagement.base.CmpPresentationResult.PRESENTED
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {
    @Test
    fun presentsOnceThenResetsAndForcesByDebugParameters() = runBlocking {
        val consent = ConsentManager(CmpWrapper())
        val app = RuntimeEnvironment.getApplication()
        // No activity is known yet, so nothing can be shown.
        assertEquals(NOT_REQUIRED, consent.presentConsentFormIfRequired(app))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(PRESENTED, consent.presentConsentFormIfRequired(activity))
        // The answer stored by the previous call means this second request shows nothing.
        assertEquals(NOT_REQUIRED, consent.presentConsentFormIfRequired(activity))
        consent.resetConsentStatus(app)
        assertEquals(PRESENTED, consent.presentConsentFormIfRequired(activity))
        // The forced flag must override the answer stored by the request just above.
        consent.setDebugParameters(CmpDebugParameters(forceConsentRequired = true))
        assertEquals(PRESENTED, consent.presentConsentFormIfRequired(activity))
    }
}
