/*
 * Provides a composition-wide click callback and a clickable modifier that runs it before each
 * click handler.
 */
package com.pelrofen.neonweb.ui

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier

/**
 * Defaults to a no-op, so uiClickable works without a provider.
 */
val LocalUiClick: ProvidableCompositionLocal<() -> Unit> = staticCompositionLocalOf { {} }

@Composable
fun Modifier.uiClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier {
    val uiClick = LocalUiClick.current
    // Remembered per uiClick and onClick pair, so the wrapper is rebuilt only when either one
    // changes.
    val wrapped = remember(uiClick, onClick) { { uiClick(); onClick() } }
    return clickable(enabled = enabled, onClick = wrapped)
}
