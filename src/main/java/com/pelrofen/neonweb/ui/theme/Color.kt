/*
 * Defines the app's neon palette as fully opaque ARGB Compose colours, with alpha byte FF. The
 * theme and screens import these named constants instead of writing raw colour values.
 */
package com.pelrofen.neonweb.ui.theme

import androidx.compose.ui.graphics.Color

// Dark void, ink and panel behind everything; muted light text; five bright neon accents.
val NeonVoid = Color(0xFF05030F)
val NeonInk = Color(0xFF120B2A)
val NeonPanel = Color(0xFF1A1238)
val NeonMuted = Color(0xFFA8A3C7)
val NeonCyan = Color(0xFF22F3FF)
val NeonMagenta = Color(0xFFFF2BD6)
val NeonLime = Color(0xFFA6FF3B)
val NeonAmber = Color(0xFFFFB82E)
val NeonViolet = Color(0xFF9B5CFF)
