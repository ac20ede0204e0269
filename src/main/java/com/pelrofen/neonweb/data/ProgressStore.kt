/*
 * Persists level progress, Pro status and one pending payment in a private SharedPreferences file.
 * resumeLevel and the pending payment are read from prefs on every access, while unlockedThrough
 * and isPro are loaded once into Compose state, and each setter updates that state before writing
 * it back. maxAvailableLevel and requiresLevelUnlockAd combine the two: Pro opens every level.
 * Otherwise a fifth level such as 10 needs the unlock ad while unlockedThrough is still 10, and
 * unlockNextBlock(10) lifts it to 15.
 */
package com.pelrofen.neonweb.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The player's progress, kept in SharedPreferences between runs. isPro and unlockedThrough are
 * also held in Compose state, because GameScreen keys effects on them and the dialogs read them.
 */
class ProgressStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    val resumeLevel: Int
        get() = prefs.getInt(KEY_RESUME_LEVEL, 1)

    /**
     * apply() queues the write in the background, so callers never wait on disk.
     */
    fun saveResumeLevel(level: Int) {
        prefs.edit().putInt(KEY_RESUME_LEVEL, level).apply()
    }

    // The first block of five levels is open from the start.
    var unlockedThrough by mutableIntStateOf(prefs.getInt(KEY_UNLOCKED_THROUGH, BLOCK_SIZE))
        private set

    /** Opens the five levels after [level]: after level 10 the open range reaches 15. */
    fun unlockNextBlock(level: Int) {
        // Never shrinks the open range, e.g. when an earlier fifth level is replayed.
        unlockedThrough = maxOf(unlockedThrough, level + BLOCK_SIZE)
        prefs.edit().putInt(KEY_UNLOCKED_THROUGH, unlockedThrough).apply()
    }

    /**
     * Int.MAX_VALUE stands for no upper limit once Pro is bought.
     */
    val maxAvailableLevel: Int
        get() = if (isPro) Int.MAX_VALUE else unlockedThrough

    /** Same condition as GameScreen's preload effect: a fifth level whose next level is closed. */
    fun requiresLevelUnlockAd(level: Int): Boolean =
        !isPro && level % BLOCK_SIZE == 0 && unlockedThrough < level + 1

    var isPro by mutableStateOf(prefs.getBoolean(KEY_PRO, false))
        private set

    fun updateProStatus(value: Boolean) {
        isPro = value
        prefs.edit().putBoolean(KEY_PRO, value).apply()
    }

    // 0 when no payment is waiting for confirmation.
    val pendingInvoiceId: Int
        get() = prefs.getInt(KEY_PENDING_INVOICE, 0)

    val pendingEmail: String
        get() = prefs.getString(KEY_PENDING_EMAIL, "").orEmpty()

    /**
     * Both values go in one edit, so they are written together.
     */
    fun savePendingPayment(invoiceId: Int, email: String) {
        prefs.edit()
            .putInt(KEY_PENDING_INVOICE, invoiceId)
            .putString(KEY_PENDING_EMAIL, email)
            .apply()
    }

    /**
     * Removing the keys makes both getters fall back to their defaults, so pendingInvoiceId reads
     * 0 again.
     */
    fun clearPendingPayment() {
        prefs.edit()
            .remove(KEY_PENDING_INVOICE)
            .remove(KEY_PENDING_EMAIL)
            .apply()
    }

    private companion object {
        const val PREFS_NAME = "neon_web_progress"
        const val BLOCK_SIZE = 5
        const val KEY_RESUME_LEVEL = "resume_level"
        const val KEY_UNLOCKED_THROUGH = "unlocked_through"
        const val KEY_PRO = "pro"
        const val KEY_PENDING_INVOICE = "pending_invoice_id"
        const val KEY_PENDING_EMAIL = "pending_email"
    }
}
