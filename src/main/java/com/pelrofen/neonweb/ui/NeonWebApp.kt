/*
 * Holds the app's top-level screen state. A saveable string switches between the menu and the
 * game, and a ProgressStore built per context supplies the resume level, the highest available
 * level and the Pro flag. An app-open ad manager is created per context and ad unit, loaded for
 * non-Pro players, shown when its state becomes READY and released when it leaves composition.
 * Menu callbacks raise flags that lay the rules and Pro dialogs over whichever screen is showing,
 * while the game reports level changes that are kept in state and persisted. MenuScreen and
 * FeatureChip only draw the menu layout.
 */
package com.pelrofen.neonweb.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelrofen.neonweb.R
import com.pelrofen.neonweb.data.ProgressStore
import com.pelrofen.neonweb.ui.theme.*

@Composable
fun NeonWebApp() {
    // Only the exact value "MENU" shows the menu; any other value shows the game, and
    // rememberSaveable keeps the choice across activity recreation.
    var screen by rememberSaveable { mutableStateOf("MENU") }
    val context = LocalContext.current
    // Keyed on context, so the store is rebuilt only when the context changes.
    val store = remember(context) { ProgressStore(context) }
    // The store is read only on first composition; after that the saved value takes precedence
    // over the stored resume level.
    var currentLevel by rememberSaveable { mutableIntStateOf(store.resumeLevel) }
    // Plain remember, not rememberSaveable, so an open dialog closes when the activity is
    // recreated.
    var showRules by remember { mutableStateOf(false) }
    var showPro by remember { mutableStateOf(false) }

    val feedback = rememberGameFeedback()
    val adUnitId = stringResource(R.string.yandex_app_open_ad_unit_id)
    // A change in context or ad unit id builds a new manager, and the DisposableEffect below,
    // keyed on the same instance, releases the old one.
    val appOpenAdManager = remember(context, adUnitId) {
        AppOpenAdManager(context = context, adUnitId = adUnitId)
    }
    // onDispose runs when the manager instance changes or NeonWebApp leaves composition, so each
    // manager is released exactly once.
    DisposableEffect(appOpenAdManager) {
        onDispose { appOpenAdManager.release() }
    }
    // A Pro player gets no ads ("Реклама отключена"), so nothing is loaded for them.
    LaunchedEffect(appOpenAdManager) {
        if (!store.isPro) appOpenAdManager.load()
    }
    // The effect below is keyed on this value, so it restarts whenever a recomposition sees a
    // different state.
    val adState = appOpenAdManager.state

    // Shows the ad once it is READY; after it closes the state is IDLE and nothing reloads it.
    LaunchedEffect(adState) {
        // findActivity may give null, and in that case the ad is not shown even when it is ready.
        val activity = context.findActivity()
        if (adState == RewardedAdState.READY && !store.isPro && activity != null) {
            appOpenAdManager.show(activity)
        }
    }

    // Descendants reading LocalUiClick trigger the shared click feedback without having `feedback`
    // passed down to them.
    CompositionLocalProvider(LocalUiClick provides { feedback.uiClick() }) {
        Box(modifier = Modifier.fillMaxSize().background(NeonVoid)) {
            // The backdrop draws at full strength behind the menu and is dimmed to 0.55 behind the
            // game.
            val backdropIntensity = if (screen == "MENU") 1f else 0.55f
            NeonBackdrop(intensity = backdropIntensity)
            if (screen == "MENU") {
                // onPlay re-reads the stored resume level rather than using currentLevel and
                // clamps it to the highest available level, so a resume level of 12 with 10
                // available starts level 10.
                MenuScreen(
                    onPlay = {
                        currentLevel = store.resumeLevel.coerceAtMost(store.maxAvailableLevel)
                        screen = "GAME"
                    },
                    onShowRules = { showRules = true },
                    onShowPro = { showPro = true },
                )
            } else {
                // GameScreen gets currentLevel only as its starting level. Each change it reports
                // is written both to state and to the store, so returning to the menu and pressing
                // Play resumes from it.
                GameScreen(
                    initialLevel = currentLevel,
                    feedback = feedback,
                    progress = store,
                    onLevelChanged = {
                        currentLevel = it
                        store.saveResumeLevel(it)
                    },
                    onExit = { screen = "MENU" },
                )
            }

            // The dialogs are composed after the screen in the same Box, so they draw on top of
            // it. Both can be open at once if both flags are set.
            if (showRules) {
                RulesDialog(onDismiss = { showRules = false })
            }

            if (showPro) {
                // isPro is read during composition, so the value shown is the one at the time
                // the dialog recomposes.
                ProVersionDialog(
                    proActive = store.isPro,
                    progress = store,
                    onDismiss = { showPro = false },
                )
            }
        }
    }
}

/**
 * Draws a stateless menu: a header row, the centred title block and three buttons, with every
 * action passed back to the caller through its callbacks.
 */
@Composable
private fun MenuScreen(
    onPlay: () -> Unit,
    onShowRules: () -> Unit,
    onShowPro: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .padding(horizontal = 24.dp, vertical = 18.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "NEON // SYSTEM 01",
                color = NeonCyan.copy(alpha = 0.8f),
                style = MaterialTheme.typography.labelLarge,
            )
            Box(
                modifier = Modifier
                    .background(NeonCyan.copy(alpha = 0.12f), RoundedCornerShape(20.dp))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
            ) {
                Text("ONLINE", color = NeonCyan, style = MaterialTheme.typography.labelLarge)
            }
        }

        // The weights of 1 here and 1.05 below share the leftover height, so the title block sits
        // slightly above the middle of the free space.
        Spacer(modifier = Modifier.weight(1f))

        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Both title lines use the same 72 sp size and a 32-pixel blur shadow in their own
            // colour to give a glow.
            Text(
                text = "NEON",
                color = Color.White,
                style = MaterialTheme.typography.displayLarge.copy(
                    fontSize = 72.sp,
                    shadow = Shadow(
                        color = NeonCyan.copy(alpha = 0.95f),
                        blurRadius = 32f,
                    ),
                ),
            )
            Text(
                text = "WEB",
                color = NeonMagenta,
                style = MaterialTheme.typography.displayLarge.copy(
                    fontSize = 72.sp,
                    shadow = Shadow(
                        color = NeonMagenta.copy(alpha = 0.9f),
                        blurRadius = 32f,
                    ),
                ),
            )

            Spacer(modifier = Modifier.height(14.dp))
            Text(
                text = "СОЕДИНЯЙ  •  ЗАПУТЫВАЙ  •  ВЗРЫВАЙ",
                color = NeonMuted,
                style = MaterialTheme.typography.labelLarge,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(28.dp))

            // The chips are laid out in a Row that neither wraps nor scrolls, so on narrow screens
            // they depend on their small 9 sp text to fit.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                FeatureChip(label = "HEX GRID", accent = NeonCyan)
                FeatureChip(label = "WEB LOGIC", accent = NeonMagenta)
                FeatureChip(label = "ONE HAND", accent = NeonViolet)
            }
        }

        Spacer(modifier = Modifier.weight(1.05f))

        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The buttons follow the order Play, Pro, Rules, each filling the width with a 12 dp
            // gap between them.
            NeonButton(
                text = "ИГРАТЬ",
                onClick = onPlay,
                modifier = Modifier.fillMaxWidth(),
                accent = NeonCyan,
            )
            NeonButton(
                text = "PRO ВЕРСИЯ",
                onClick = onShowPro,
                modifier = Modifier.fillMaxWidth(),
                accent = NeonMagenta,
            )
            NeonButton(
                text = "КАК ИГРАТЬ",
                onClick = onShowRules,
                modifier = Modifier.fillMaxWidth(),
                accent = NeonViolet,
            )
            Text(
                text = "Одна рука. Бесконечная стратегия.",
                modifier = Modifier.fillMaxWidth(),
                color = NeonMuted.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Draws a small label badge with two stacked backgrounds in the same 12 dp rounded shape: first a
 * dark fill at 90 percent alpha, then a horizontal gradient from the accent at 12 percent alpha to
 * transparent, which tints only the left side. The label text uses the accent colour in bold.
 */
@Composable
private fun FeatureChip(label: String, accent: Color) {
    Box(
        modifier = Modifier
            .background(NeonInk.copy(alpha = 0.9f), RoundedCornerShape(12.dp))
            .background(
                Brush.horizontalGradient(listOf(accent.copy(alpha = 0.12f), Color.Transparent)),
                RoundedCornerShape(12.dp),
            )
            .padding(horizontal = 9.dp, vertical = 7.dp),
    ) {
        Text(
            text = label,
            color = accent,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge.copy(
                fontSize = 9.sp,
                letterSpacing = 0.8.sp,
            ),
        )
    }
}
