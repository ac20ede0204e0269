/*
 * Hosts the whole game in one Compose activity: onCreate calls super first, then sets the content
 * to NeonWebApp inside a dark Material 3 theme.
 */
package com.pelrofen.neonweb

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import com.pelrofen.neonweb.ui.NeonWebApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dark scheme, so text fields stay readable on the dark panels.
        setContent { MaterialTheme(colorScheme = darkColorScheme()) { NeonWebApp() } }
    }
}
