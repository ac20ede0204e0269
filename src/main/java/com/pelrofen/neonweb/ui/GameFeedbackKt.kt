@file:JvmName("GameFeedbackKt")

package com.pelrofen.neonweb.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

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
