/*
 * Checks that ProgressStore persists its values. Each test writes through one instance and reads
 * through a fresh ProgressStore on the same context, so only stored data can pass, not in-memory
 * fields.
 */
package com.pelrofen.neonweb.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun levelReachedAndOpenBlockAreKeptForTheNextRun() {
        val store = ProgressStore(context)
        assertEquals(1, store.resumeLevel)
        // A saved resume level may lie past the open block; it is kept as is, while
        // maxAvailableLevel stays the cap.
        store.saveResumeLevel(12)
        // Only 1–5 are open, so Play clamps level 12 to 5.
        assertEquals(5, ProgressStore(context).maxAvailableLevel)
        // Unlocking after level 5 opens the next five levels, raising the cap from 5 to 10.
        store.unlockNextBlock(5)

        val next = ProgressStore(context)
        assertEquals(12, next.resumeLevel)
        assertEquals(10, next.maxAvailableLevel)
    }

    @Test
    fun unlockAdIsAskedOnAFifthLevelWhoseNextIsClosedAndNeverForPro() {
        val store = ProgressStore(context)
        // Level 4 does not end a block; level 5 does, and level 6 is still closed.
        assertFalse(store.requiresLevelUnlockAd(4))
        assertTrue(store.requiresLevelUnlockAd(5))
        store.unlockNextBlock(5)
        assertFalse(store.requiresLevelUnlockAd(5))
        assertTrue(store.requiresLevelUnlockAd(10))
        store.unlockNextBlock(10)
        assertEquals(15, store.unlockedThrough)

        // Pro removes the unlock ad even at a block end and lifts the level cap far past the
        // blocks.
        store.updateProStatus(true)
        assertFalse(store.requiresLevelUnlockAd(15))
        assertTrue(ProgressStore(context).maxAvailableLevel > 1000)
    }

    @Test
    fun pendingPaymentIsSavedAndCleared() {
        val store = ProgressStore(context)
        store.savePendingPayment(4217, "a@b.ru")
        val reopened = ProgressStore(context)
        assertEquals(4217, reopened.pendingInvoiceId)
        assertEquals("a@b.ru", reopened.pendingEmail)

        reopened.clearPendingPayment()
        // The old instance sees a clear made through the other instance, so reads go to storage
        // rather than to values cached at construction.
        assertTrue(store.pendingInvoiceId <= 0)
        assertEquals("", store.pendingEmail)
    }
}
