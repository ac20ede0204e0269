/*
 * Plays short tones for game and UI events through one ToneGenerator on the music stream at volume
 * 60 out of 100. rememberGameFeedback ties one instance to the composition: it is remembered per
 * context and released by a DisposableEffect when it leaves or is replaced.
 */
package com.pelrofen.neonweb.ui

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * The game's sounds, made with the platform's tone generator (the app ships no sound files).
 */
class GameFeedback(context: Context) {
    // The audio system can refuse a generator; the game then stays silent.
    private val tones = runCatching { ToneGenerator(AudioManager.STREAM_MUSIC, 60) }.getOrNull()

    /**
     * Does nothing when the generator could not be created; durations are in milliseconds.
     */
    private fun play(tone: Int, durationMs: Int) {
        tones?.startTone(tone, durationMs)
    }

    // The DTMF digits rise in pitch, so a longer chain ticks higher.
    fun tick(chainLength: Int) = play(ToneGenerator.TONE_DTMF_0 + chainLength.coerceIn(1, 9), 40)

    /**
     * Durations grow with the chain: a chain of 5 gives a 110 ms acknowledge tone here and a 155
     * ms beep in burst.
     */
    fun threadFormed(chainLength: Int) = play(ToneGenerator.TONE_PROP_ACK, 60 + 10 * chainLength)

    fun burst(chainLength: Int) = play(ToneGenerator.TONE_PROP_BEEP2, 80 + 15 * chainLength)

    fun scissorsApplied() = play(ToneGenerator.TONE_CDMA_PIP, 120)

    fun paintApplied() = play(ToneGenerator.TONE_PROP_PROMPT, 120)

    fun bombApplied() = play(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200)

    fun booster() = play(ToneGenerator.TONE_PROP_ACK, 120)

    fun boosterButton() = play(ToneGenerator.TONE_PROP_BEEP, 50)

    fun uiClick() = play(ToneGenerator.TONE_DTMF_1, 30)

    fun success() = play(ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE, 400)

    fun failure() = play(ToneGenerator.TONE_PROP_NACK, 250)

    /**
     * Frees the native tone generator; rememberGameFeedback calls this on dispose.
     */
    fun release() {
        tones?.release()
    }
}

@Composable
fun rememberGameFeedback(): GameFeedback {
    val context = LocalContext.current
    // Keyed on context. It holds only the application context.
    val feedback = remember(context) {
        GameFeedback(context.applicationContext)
    }
    DisposableEffect(feedback) {
        // Resources are released when leaving composition or when `feedback` is replaced.
        onDispose { feedback.release() }
    }
    return feedback
}
