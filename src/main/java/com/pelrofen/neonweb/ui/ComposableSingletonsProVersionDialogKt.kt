package com.pelrofen.neonweb.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * A single object holds each lambda, so every recomposition reuses the same instance.
 */
internal object ComposableSingletonsProVersionDialogKt {
    // Label of the receipt e-mail field.
    val emailLabel: @Composable () -> Unit = {
        Text("Email для чека")
    }
}
