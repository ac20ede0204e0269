/*
 * Renders one level of the hex-board game and routes the player's actions into a GameController
 * that is kept for the screen's lifetime. Drags on the board go through BoardPointerHandler, which
 * writes the chain path and pointer position into shared state objects. drawGameBoard paints those
 * on a Canvas together with cells, webs, orbs, the hint and a burst animation. When a hint is
 * requested, the isPro flag from ProgressStore and a single rewarded-ad manager decide whether the
 * hint is granted directly, earned through an ad, or replaced by a dialog. The same ad manager
 * gates the block unlock that some wins offer, and status changes drive feedback, the result
 * dialog and the level callback.
 */
package com.pelrofen.neonweb.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.pelrofen.neonweb.R
import com.pelrofen.neonweb.data.ProgressStore
import com.pelrofen.neonweb.game.BoosterType
import com.pelrofen.neonweb.game.CellKind
import com.pelrofen.neonweb.game.GameEngine
import com.pelrofen.neonweb.game.GameState
import com.pelrofen.neonweb.game.GameStatus
import com.pelrofen.neonweb.game.HexGrid
import com.pelrofen.neonweb.ui.theme.NeonAmber
import com.pelrofen.neonweb.ui.theme.NeonCyan
import com.pelrofen.neonweb.ui.theme.NeonInk
import com.pelrofen.neonweb.ui.theme.NeonLime
import com.pelrofen.neonweb.ui.theme.NeonMagenta
import com.pelrofen.neonweb.ui.theme.NeonMuted
import com.pelrofen.neonweb.ui.theme.NeonPanel
import com.pelrofen.neonweb.ui.theme.NeonViolet
import com.pelrofen.neonweb.ui.theme.NeonVoid
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlinx.coroutines.delay

/**
 * Transient UI state lives here: the path, pointer, viewport size and open dialogs. Level data is
 * always read from controller.state, and the persistent unlock and isPro data comes from progress.
 */
@Composable
fun GameScreen(
    initialLevel: Int,
    feedback: GameFeedback,
    progress: ProgressStore,
    onLevelChanged: (Int) -> Unit,
    onExit: () -> Unit,
) {
    // The controller is remembered without keys, so initialLevel only matters for the first
    // composition. A later change to the argument does not restart the game.
    val controller = remember { GameController(startLevel = initialLevel) }
    val context = LocalContext.current
    val rewardedHintAdUnitId = stringResource(R.string.yandex_rewarded_hint_ad_unit_id)
    // A new ad manager is built only when the context or the unit id changes. The DisposableEffect
    // below is keyed on the same instance, so each replaced manager has its disposal run before
    // the new one takes over.
    val rewardedHintAds = remember(context, rewardedHintAdUnitId) {
        RewardedHintAdManager(context, rewardedHintAdUnitId)
    }
    val state = controller.state
    // This is only evaluated as true in the WON status. While playing or after a loss it stays
    // false, so the loss dialog never shows the unlock variant.
    val levelUnlockAdRequired = state.status == GameStatus.WON &&
        progress.requiresLevelUnlockAd(state.level.number)
    // The pointer handler is rebuilt only when the layout, booster or status changes, so it reads
    // the newest GameState through this holder instead of a captured copy.
    val currentState = rememberUpdatedState(state)
    val density = LocalDensity.current
    // A fixed 8 dp is converted to pixels for the current density before BoardLayout receives it.
    // The drawing code uses board.cellScale rather than this value directly.
    val cellSize = with(density) { 8.dp.toPx() }
    // The state object itself is kept, not just the delegated value, because the pointer handler
    // is given the object and writes to it. The Canvas reads it through the delegate, so each drag
    // update redraws the board.
    val pathState = remember { mutableStateOf(emptyList<Int>()) }
    val path by pathState
    val pointerState = remember { mutableStateOf<Offset?>(null) }
    val pointer by pointerState
    // Starts at zero, so the layout below stays null until onSizeChanged reports a real measured
    // size.
    var viewport by remember { mutableStateOf(IntSize.Zero) }
    var rulesVisible by remember { mutableStateOf(false) }
    // Null means no hint dialog is open; otherwise the value picks which of the two variants is
    // shown.
    var hintDialog by remember { mutableStateOf<HintDialogKind?>(null) }

    // The disposal returned here runs when rewardedHintAds is replaced or when the screen leaves
    // composition.
    DisposableEffect(rewardedHintAds) { RewardedHintDisposable(rewardedHintAds) }

    // Back only exits while playing. Once the level is won or lost, the result dialog is shown,
    // and it refuses back presses on its own.
    BackHandler(enabled = state.status == GameStatus.PLAYING) { onExit() }

    // Geometry is rebuilt only when the measured size or the grid dimensions change, so moves
    // within a level reuse it. A zero width or height yields null, which the Canvas treats as
    // nothing to draw.
    val layout = remember(viewport, state.level.rows, state.level.cols) {
        if (viewport.width > 0 && viewport.height > 0) {
            BoardLayout(HexGrid(state.level.cols, state.level.rows), viewport, cellSize)
        } else {
            null
        }
    }
    // Rebuilt with the same keys as the pointerInput below, so a recomposition mid-drag keeps the
    // running gesture.
    val boardPointerHandler = remember(layout, controller.activeBooster, state.status) {
        BoardPointerHandler(layout, controller, state, currentState, feedback, pointerState, pathState)
    }
    // Starts at 1 so no burst shows before the first one. drawGameBoard skips a burst once its
    // progress reaches 0.999.
    val burstProgress = remember { Animatable(1f) }
    // Oscillates between 0.35 and 1 over 720 ms in each direction for as long as the screen is
    // shown. Only the hint drawing reads it.
    val hintPulse by rememberInfiniteTransition(label = "hint-pulse").animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(720, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "hint-alpha",
    )

    // Keyed on the burst version, so each new burst snaps progress back to 0 and animates it to 1
    // over 560 ms. A newer version cancels the running animation and starts again. A null version
    // returns without touching the Animatable.
    val burstVersion = controller.burstEffect?.version
    LaunchedEffect(burstVersion) {
        if (burstVersion == null) return@LaunchedEffect
        burstProgress.snapTo(0f)
        burstProgress.animateTo(1f, tween(560, easing = FastOutSlowInEasing))
    }

    // Keyed on the status, so success or failure feedback plays once per transition rather than on
    // every recomposition. Returning to PLAYING plays nothing.
    LaunchedEffect(state.status) {
        when (state.status) {
            GameStatus.WON -> feedback.success()
            GameStatus.LOST -> feedback.failure()
            GameStatus.PLAYING -> Unit
        }
    }

    // Also runs on the first composition, so the caller learns the starting level. It runs again
    // each time the level number changes.
    LaunchedEffect(state.level.number) {
        onLevelChanged(state.level.number)
    }

    // Keyed on hintVersion, so a fresh hint cancels the pending countdown and starts a new 5.2
    // second one; when the countdown completes, clearHint removes the highlight. A version change
    // with no hint path schedules nothing.
    LaunchedEffect(controller.hintVersion) {
        if (controller.hintPath != null) {
            delay(5_200)
            controller.clearHint()
        }
    }

    // Loads the ad ahead of need: when one or no free hints remain, or when the out-of-hints
    // dialog is open. The ad may then already be READY when the player taps. It is re-checked
    // whenever either key changes.
    LaunchedEffect(hintDialog, controller.hintsLeft) {
        if (hintDialog == HintDialogKind.NoHints || controller.hintsLeft <= 1) {
            rewardedHintAds.preload()
        }
    }

    // For a non-Pro player on a level divisible by five whose unlocked range does not include the
    // next level, the ad starts loading during play. For example, level 10 with unlockedThrough 10
    // passes because 10 % 5 == 0 and 10 < 11.
    LaunchedEffect(state.level.number, state.status, progress.isPro, progress.unlockedThrough) {
        if (
            state.level.number % 5 == 0 &&
            !progress.isPro &&
            progress.unlockedThrough < state.level.number + 1
        ) {
            rewardedHintAds.preload()
        }
    }

    // On Found, booster feedback plays; on NoMoves, the shuffle dialog opens. A Pro player who is
    // out of hints is granted one and the request is retried once. If that retry returns NoHints
    // or Ignored, the result is dropped, so it cannot loop. A non-Pro player gets the ad dialog
    // instead.
    fun requestHintAction() {
        when (controller.requestHint()) {
            is HintRequestResult.Found -> feedback.booster()
            HintRequestResult.NoMoves -> hintDialog = HintDialogKind.NoMoves
            HintRequestResult.NoHints -> {
                if (progress.isPro) {
                    controller.grantHint()
                    when (controller.requestHint()) {
                        is HintRequestResult.Found -> feedback.booster()
                        HintRequestResult.NoMoves -> hintDialog = HintDialogKind.NoMoves
                        HintRequestResult.NoHints,
                        HintRequestResult.Ignored -> Unit
                    }
                } else {
                    hintDialog = HintDialogKind.NoHints
                }
            }
            HintRequestResult.Ignored -> Unit
        }
    }

    // A Pro player skips the ad entirely. With no Activity, or with the ad in any state other than
    // READY, the call only preloads and returns, which is how the dialog's load and retry buttons
    // work. When show returns true the dialog closes. The reward callback grants the hint and runs
    // onGranted, and the other callback reopens the out-of-hints dialog.
    fun showRewardedHint(onGranted: () -> Unit) {
        if (progress.isPro) {
            controller.grantHint()
            onGranted()
            feedback.booster()
            return
        }

        val activity = context.findActivity()
        if (activity == null || rewardedHintAds.state != RewardedAdState.READY) {
            rewardedHintAds.preload()
            return
        }

        if (
            rewardedHintAds.show(
                activity,
                {
                    controller.grantHint()
                    onGranted()
                    feedback.booster()
                },
                { hintDialog = HintDialogKind.NoHints },
            )
        ) {
            hintDialog = null
        }
    }

    // This uses the same gating as the hint ad: without an Activity or a READY ad it only
    // preloads, so pressing the button in the IDLE or ERROR state starts loading.
    fun showLevelUnlockAd() {
        val activity = context.findActivity()
        if (activity == null || rewardedHintAds.state != RewardedAdState.READY) {
            rewardedHintAds.preload()
            return
        }

        rewardedHintAds.show(
            activity,
            {
                // This reads controller.state at reward time and runs before nextLevel changes the
                // level number, so the block is unlocked for the level that was just won.
                progress.unlockNextBlock(controller.state.level.number)
                controller.nextLevel()
                feedback.booster()
            },
            {},
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        GameHeader(
            state = state,
            onExit = onExit,
            onShowRules = { rulesVisible = true },
        )
        Spacer(Modifier.height(10.dp))
        StatsRow(state)
        Spacer(Modifier.height(8.dp))
        ScoreProgress(state)
        Spacer(Modifier.height(10.dp))

        // Weight 1 gives the board all the height left after the header, stats and bottom bars.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .clip(PanelShape)
                .background(PanelBrush)
                .border(NeonPanelBorder, PanelShape),
        ) {
            // The size reported here feeds viewport, which rebuilds layout, which in turn restarts
            // pointerInput through its keys.
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("board")
                    .onSizeChanged { if (it != viewport) viewport = it }
                    .pointerInput(layout, controller.activeBooster, state.status, block = boardPointerHandler),
            ) {
                // Nothing is painted until the first real measurement produces a layout.
                val board = layout ?: return@Canvas
                drawGameBoard(
                    state = state,
                    board = board,
                    path = path,
                    pointer = pointer,
                    hintPath = controller.hintPath,
                    hintPulse = hintPulse,
                    burstEffect = controller.burstEffect,
                    burstProgress = burstProgress.value,
                )
            }
            // Shows columns first, then rows; a 7-column, 9-row grid reads "HEX // 7×9".
            Text(
                text = "HEX // ${state.level.cols}×${state.level.rows}",
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(12.dp),
                color = NeonMuted.copy(alpha = 0.65f),
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
            )
            // A banner that names the target the selected booster needs: a thread, an orb or a
            // zone.
            if (controller.activeBooster != null) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = 10.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(NeonVoid.copy(alpha = 0.88f))
                        .border(1.dp, NeonCyan.copy(alpha = 0.55f), RoundedCornerShape(16.dp))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                ) {
                    Text(
                        text = when (controller.activeBooster) {
                            BoosterType.SCISSORS -> "ВЫБЕРИ НИТЬ"
                            BoosterType.PAINT -> "ВЫБЕРИ ШАРИК"
                            BoosterType.BOMB -> "ВЫБЕРИ ЗОНУ"
                            else -> ""
                        },
                        color = NeonCyan,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }

        Spacer(Modifier.height(8.dp))
        // The chain path is passed in so the prompt can switch to the live chain length while the
        // player drags.
        HintBar(
            state = state,
            path = path,
            activeBooster = controller.activeBooster,
            hintVisible = controller.hintPath != null,
            hintsLeft = controller.hintsLeft,
            proActive = progress.isPro,
            onHint = { requestHintAction() },
        )
        Spacer(Modifier.height(8.dp))
        // Button feedback plays on every toggle, whether the booster is being selected or
        // deselected.
        BoosterBar(
            state = state,
            activeBooster = controller.activeBooster,
            onToggle = {
                controller.toggleBooster(it)
                feedback.boosterButton()
            },
        )
    }

    if (rulesVisible) {
        RulesDialog(onDismiss = { rulesVisible = false })
    }

    // The out-of-hints dialog gets the ad state and error so its button text and enablement follow
    // the loading progress. The no-moves dialog uses the defaults and only offers a shuffle.
    when (hintDialog) {
        HintDialogKind.NoHints -> HintDialog(
            kind = HintDialogKind.NoHints,
            onReward = { showRewardedHint { requestHintAction() } },
            onShuffle = {},
            onDismiss = { hintDialog = null },
            adState = rewardedHintAds.state,
            adError = rewardedHintAds.errorMessage,
            proActive = progress.isPro,
        )
        HintDialogKind.NoMoves -> HintDialog(
            kind = HintDialogKind.NoMoves,
            onReward = {},
            onShuffle = {
                controller.reshuffle()
                hintDialog = null
                feedback.booster()
            },
            onDismiss = { hintDialog = null },
        )
        null -> Unit
    }

    // A result dialog covers the board for as long as the status is WON or LOST. It goes away as
    // soon as the controller returns to PLAYING.
    when (state.status) {
        GameStatus.WON -> ResultDialog(
            won = true,
            state = state,
            onPrimary = {
                if (levelUnlockAdRequired) {
                    // On this path the next level opens only from the ad's reward callback, never
                    // directly.
                    showLevelUnlockAd()
                } else {
                    controller.nextLevel()
                }
            },
            onRestart = { controller.restart() },
            onExit = onExit,
            levelUnlockRequired = levelUnlockAdRequired,
            unlockAdState = rewardedHintAds.state,
            unlockAdError = rewardedHintAds.errorMessage,
        )
        // For a loss the primary action is revive, with restart and exit always offered and the
        // skip option only when its lambda is non-null.
        GameStatus.LOST -> ResultDialog(
            won = false,
            state = state,
            onPrimary = { controller.revive() },
            onRestart = { controller.restart() },
            onExit = onExit,
            // Skipping stays within the open levels: a closed block opens only through the win's ad.
            onNextLevel = { controller.nextLevel() }.takeIf { state.level.number < progress.maxAvailableLevel },
        )
        GameStatus.PLAYING -> Unit
    }
}

/**
 * The level number is padded to two digits, so 7 shows as 07. The target is grouped with
 * formatted.
 */
@Composable
private fun GameHeader(state: GameState, onExit: () -> Unit, onShowRules: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The header's back button calls onExit directly, whatever the status.
        NeonRoundButton("‹", onExit)
        Column(Modifier.weight(1f)) {
            Text(
                "УРОВЕНЬ ${state.level.number.toString().padStart(2, '0')}",
                color = Color.White,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                "ЦЕЛЬ ${state.level.targetScore.formatted()}",
                color = NeonMuted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        NeonRoundButton("?", onShowRules, accent = NeonViolet)
    }
}

/**
 * Three cards of equal width. The moves value turns magenta at 3 or fewer moves left, and lime
 * otherwise.
 */
@Composable
private fun StatsRow(state: GameState) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        StatCard("СЧЁТ", state.score.formatted(), Modifier.weight(1f), NeonCyan)
        StatCard("ХОДЫ", state.movesLeft.toString(), Modifier.weight(1f), if (state.movesLeft <= 3) NeonMagenta else NeonLime)
        StatCard("ЗАРЯД", "${state.energy}/${state.level.energyGoal}", Modifier.weight(1f), NeonViolet, state.energy, state.level.energyGoal)
    }
}

/**
 * When energy is given, a row of energyGoal segments is drawn beneath the value, with the first
 * energy segments lit. For example, energy 3 with goal 5 lights indices 0 to 2 and dims 3 and 4.
 */
@Composable
private fun StatCard(label: String, value: String, modifier: Modifier, accent: Color, energy: Int? = null, energyGoal: Int = 5) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(NeonInk.copy(alpha = 0.82f))
            .border(1.dp, accent.copy(alpha = 0.22f), RoundedCornerShape(16.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Text(label, color = NeonMuted, style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp))
        Text(value, color = accent, style = MaterialTheme.typography.titleMedium.copy(fontSize = 19.sp))
        if (energy != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                repeat(energyGoal) { index ->
                    Box(
                        Modifier
                            .size(width = 10.dp, height = 3.dp)
                            .clip(CircleShape)
                            .background(if (index < energy) accent else Color.White.copy(alpha = 0.10f)),
                    )
                }
            }
        }
    }
}

@Composable
private fun ScoreProgress(state: GameState) {
    // Clamped so the bar never overflows or goes negative. A score of 1500 against a target of
    // 2000 fills 0.75 of the bar, and any score over the target fills it completely.
    val fraction = (state.score.toFloat() / state.level.targetScore).coerceIn(0f, 1f)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(4.dp)
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.08f)),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction)
                .fillMaxHeight()
                .background(Brush.horizontalGradient(listOf(NeonCyan, NeonMagenta)), CircleShape),
        )
    }
}

@Composable
private fun HintBar(
    state: GameState,
    path: List<Int>,
    activeBooster: BoosterType?,
    hintVisible: Boolean,
    hintsLeft: Int,
    proActive: Boolean,
    onHint: () -> Unit,
) {
    // The first matching branch wins: a booster prompt outranks a live chain, the chain outranks a
    // visible hint, and the charge message appears when energy is within one of the goal, for
    // example 4 or 5 with a goal of 5.
    val (text, color) = when {
        activeBooster == BoosterType.SCISSORS -> "КОСНИСЬ НИТИ, ЧТОБЫ РАЗРЕЗАТЬ" to NeonCyan
        activeBooster == BoosterType.PAINT -> "КОСНИСЬ ШАРИКА, ЧТОБЫ СМЕНИТЬ ЦВЕТ" to NeonLime
        activeBooster == BoosterType.BOMB -> "КОСНИСЬ СОТЫ, ЧТОБЫ ВЗОРВАТЬ ЗОНУ" to NeonAmber
        path.isNotEmpty() -> "ЦЕПЬ ${path.size} · ОТПУСТИ ДЛЯ ВЗРЫВА" to NeonCyan
        hintVisible -> "ПОДСКАЗКА · ВЕДИ ПАЛЬЦЕМ ПО СВЕТЯЩЕЙСЯ ЦЕПИ" to NeonAmber
        state.energy >= state.level.energyGoal - 1 -> "ЕЩЁ 4+ ШАРИКА — И БУДЕТ БОНУСНЫЙ ХОД" to NeonViolet
        else -> "СОЕДИНИ 3+ ШАРИКА ОДНОГО ЦВЕТА" to NeonMuted
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = color,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
        )
        HintButton(hintsLeft = hintsLeft, proActive = proActive, onClick = onHint)
    }
}

/**
 * For a Pro player the count is replaced by a cyan ∞. Clicks go through uiClickable.
 */
@Composable
private fun HintButton(hintsLeft: Int, proActive: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .height(34.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(NeonAmber.copy(alpha = 0.11f))
            .border(1.dp, NeonAmber.copy(alpha = 0.34f), RoundedCornerShape(12.dp))
            .uiClickable(onClick = onClick)
            .padding(horizontal = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("✦", color = NeonAmber, fontSize = 13.sp)
        Text(
            "ПОДСКАЗАТЬ ХОД",
            color = NeonAmber,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, letterSpacing = 0.5.sp),
        )
        Text(
            text = if (proActive) "∞" else "×$hintsLeft",
            color = if (proActive) NeonCyan else Color.White.copy(alpha = 0.64f),
            style = MaterialTheme.typography.labelSmall.copy(fontSize = if (proActive) 14.sp else 8.sp),
        )
    }
}

/**
 * Each button shows its count from state.boosters, and it is marked selected only when its type
 * equals the active booster.
 */
@Composable
private fun BoosterBar(state: GameState, activeBooster: BoosterType?, onToggle: (BoosterType) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        BoosterButton(BoosterType.SCISSORS, "КУСАЧКИ", state.boosters.scissors, activeBooster == BoosterType.SCISSORS, NeonCyan, Modifier.weight(1f)) {
            onToggle(BoosterType.SCISSORS)
        }
        BoosterButton(BoosterType.PAINT, "КРАСКА", state.boosters.paint, activeBooster == BoosterType.PAINT, NeonLime, Modifier.weight(1f)) {
            onToggle(BoosterType.PAINT)
        }
        BoosterButton(BoosterType.BOMB, "БОМБА", state.boosters.bomb, activeBooster == BoosterType.BOMB, NeonAmber, Modifier.weight(1f)) {
            onToggle(BoosterType.BOMB)
        }
    }
}

@Composable
private fun BoosterButton(
    type: BoosterType,
    label: String,
    count: Int,
    selected: Boolean,
    accent: Color,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // A booster at zero cannot be clicked, so it cannot be switched on from here. Its icon, label
    // and count are dimmed.
    val enabled = count > 0
    Box(
        modifier = modifier
            .height(62.dp)
            .clip(RoundedCornerShape(17.dp))
            .background(if (selected) accent.copy(alpha = 0.16f) else NeonInk.copy(alpha = 0.84f))
            .border(
                if (selected) 1.5.dp else 1.dp,
                accent.copy(alpha = if (selected) 0.90f else if (enabled) 0.24f else 0.08f),
                RoundedCornerShape(17.dp),
            )
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 7.dp),
    ) {
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BoosterIcon(type, if (enabled) accent else NeonMuted.copy(alpha = 0.35f))
            Column {
                Text(
                    label,
                    color = if (enabled) Color.White else NeonMuted.copy(alpha = 0.45f),
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, letterSpacing = 0.6.sp),
                )
                Text(
                    "× $count",
                    color = if (enabled) accent else NeonMuted.copy(alpha = 0.35f),
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
                )
            }
        }
    }
}

/**
 * One dialog serves two cases: running out of hints, which offers an ad or a free Pro hint, and
 * having no moves, which offers a shuffle.
 */
@Composable
private fun HintDialog(
    kind: HintDialogKind,
    onReward: () -> Unit,
    onShuffle: () -> Unit,
    onDismiss: () -> Unit,
    adState: RewardedAdState = RewardedAdState.IDLE,
    adError: String? = null,
    proActive: Boolean = false,
) {
    val hasNoHints = kind == HintDialogKind.NoHints
    // The footer counts as blocked only while the ad is loading or showing. UNAVAILABLE is not
    // counted here, so in that state the footer keeps the reward notice.
    val rewardedActionBlocked = hasNoHints &&
        !proActive &&
        (
            adState == RewardedAdState.LOADING ||
                adState == RewardedAdState.SHOWING
        )
    // The button turns off while loading, while showing, or when the ad is unavailable. In IDLE
    // and ERROR it stays on, and the click reaches showRewardedHint, which only preloads.
    val actionEnabled = !hasNoHints ||
        proActive ||
        (
            adState != RewardedAdState.LOADING &&
                adState != RewardedAdState.SHOWING &&
                adState != RewardedAdState.UNAVAILABLE
        )
    val actionText = if (hasNoHints) {
        if (proActive) {
            "ПОЛУЧИТЬ ПОДСКАЗКУ"
        } else {
            when (adState) {
                RewardedAdState.LOADING,
                RewardedAdState.SHOWING -> "ЗАГРУЗКА РЕКЛАМЫ..."
                RewardedAdState.READY -> "СМОТРЕТЬ РЕКЛАМУ · +1 ПОДСКАЗКА"
                RewardedAdState.ERROR -> "ПОВТОРИТЬ ЗАГРУЗКУ"
                RewardedAdState.UNAVAILABLE -> "РЕКЛАМА НЕДОСТУПНА"
                RewardedAdState.IDLE -> "ЗАГРУЗИТЬ РЕКЛАМУ"
            }
        }
    } else {
        "ПЕРЕМЕШАТЬ ШАРИКИ"
    }
    val title = if (hasNoHints) "ПОДСКАЗКИ ЗАКОНЧИЛИСЬ" else "ПОДСКАЗКА НЕ НАШЛАСЬ"
    val body = if (hasNoHints) {
        when {
            proActive -> "Pro-версия активна. Дополнительная подсказка доступна без рекламы."
            // The manager's own error message is preferred, with the generic text used when it is
            // null.
            adState == RewardedAdState.ERROR -> {
                adError ?: "Не удалось загрузить рекламу. Попробуйте ещё раз."
            }
            adState == RewardedAdState.UNAVAILABLE -> {
                "Рекламный блок не настроен. Укажите корректный ad unit ID Yandex."
            }
            adState == RewardedAdState.LOADING -> {
                "Загружаем рекламу Yandex. Это может занять несколько секунд."
            }
            adState == RewardedAdState.READY -> {
                "Реклама готова. Посмотрите её полностью, чтобы получить дополнительную подсказку."
            }
            else -> "На этом уровне бесплатные подсказки закончились. Посмотрите рекламу, чтобы получить ещё одну."
        }
    } else {
        "Сейчас на поле нет доступной цепи из трёх шариков. Можно перемешать цвета, не трогая камни и паутину."
    }
    // Back or an outside tap closes the dialog through onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.widthIn(max = 410.dp),
            shape = RoundedCornerShape(28.dp),
            color = NeonPanel,
            border = BorderStroke(1.dp, NeonAmber.copy(alpha = 0.5f)),
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    if (hasNoHints) "✦" else "↻",
                    color = NeonAmber,
                    style = MaterialTheme.typography.displaySmall,
                )
                Text(
                    title,
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    body,
                    color = NeonMuted,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The single action button calls onReward for the out-of-hints case and onShuffle
                // for the no-moves case; the other callback is not used.
                NeonButton(
                    actionText,
                    if (hasNoHints) onReward else onShuffle,
                    Modifier.fillMaxWidth(),
                    NeonAmber,
                    actionEnabled,
                )
                NeonButton("ЗАКРЫТЬ", onDismiss, Modifier.fillMaxWidth(), NeonViolet)
                if (hasNoHints) {
                    Text(
                        text = if (proActive) {
                            "PRO · реклама отключена"
                        } else if (rewardedActionBlocked) {
                            "Загружаем рекламу Yandex…"
                        } else {
                            "Награда начисляется после полного просмотра рекламы."
                        },
                        color = NeonMuted.copy(alpha = 0.55f),
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 8.sp),
                    )
                }
            }
        }
    }
}

/**
 * The dialog cannot be dismissed by back or an outside tap, so the player has to choose one of its
 * actions.
 */
@Composable
private fun ResultDialog(
    won: Boolean,
    state: GameState,
    onPrimary: () -> Unit,
    onRestart: () -> Unit,
    onExit: () -> Unit,
    onNextLevel: (() -> Unit)? = null,
    levelUnlockRequired: Boolean = false,
    unlockAdState: RewardedAdState = RewardedAdState.IDLE,
    unlockAdError: String? = null,
) {
    val unlockInFlight = unlockAdState == RewardedAdState.LOADING ||
        unlockAdState == RewardedAdState.SHOWING
    // The button is always enabled after a loss or for a win that needs no unlock. When an unlock
    // is needed, it turns off while the ad is loading or showing and when it is unavailable. It
    // stays on in ERROR and IDLE, so a press reaches showLevelUnlockAd, which starts a preload.
    val primaryEnabled = !won ||
        !levelUnlockRequired ||
        (!unlockInFlight && unlockAdState != RewardedAdState.UNAVAILABLE)
    // The order matters. The loss label and the plain next label come first, so the ad states only
    // affect the text for a win that needs an unlock.
    val primaryText = when {
        !won -> "ПРОДОЛЖИТЬ · РЕКЛАМА"
        !levelUnlockRequired -> "ДАЛЬШЕ"
        unlockInFlight -> "ЗАГРУЗКА РЕКЛАМЫ..."
        unlockAdState == RewardedAdState.READY -> "СМОТРЕТЬ · ОТКРЫТЬ 5 УРОВНЕЙ"
        unlockAdState == RewardedAdState.ERROR -> "ПОВТОРИТЬ ЗАГРУЗКУ"
        unlockAdState == RewardedAdState.UNAVAILABLE -> "РЕКЛАМА НЕДОСТУПНА"
        else -> "ЗАГРУЗИТЬ РЕКЛАМУ"
    }
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    ) {
        Surface(
            modifier = Modifier.widthIn(max = 430.dp),
            shape = RoundedCornerShape(30.dp),
            color = NeonPanel,
            border = BorderStroke(1.dp, (if (won) NeonCyan else NeonMagenta).copy(alpha = 0.58f)),
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    if (won) "✦" else "◇",
                    color = if (won) NeonCyan else NeonMagenta,
                    style = MaterialTheme.typography.displaySmall,
                )
                Text(
                    if (won) "УРОВЕНЬ ${state.level.number} ПРОЙДЕН" else "ПАУТИНА ПОБЕДИЛА",
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    if (won) "Счёт ${state.score.formatted()} из ${state.level.targetScore.formatted()}"
                    else "Ходы закончились. Счёт ${state.score.formatted()}",
                    color = NeonMuted,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                if (won) {
                    if (levelUnlockRequired) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(16.dp))
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(NeonCyan.copy(alpha = 0.14f), NeonViolet.copy(alpha = 0.10f)),
                                    ),
                                )
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                        ) {
                            Text(
                                "СЛЕДУЮЩИЕ 5 УРОВНЕЙ",
                                modifier = Modifier.fillMaxWidth(),
                                color = NeonCyan,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.titleSmall,
                            )
                        }
                        // The offered range is the next five numbers; winning level 10 offers
                        // levels 11–15.
                        Text(
                            "Посмотри рекламу полностью, чтобы открыть уровни " +
                                "${state.level.number + 1}–${state.level.number + 5}.",
                            color = NeonMuted,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The error line appears only in the ERROR state and only when the manager
                        // supplied a message.
                        if (unlockAdState == RewardedAdState.ERROR && unlockAdError != null) {
                            Text(
                                unlockAdError,
                                color = NeonMagenta,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    } else {
                        Text(
                            "СЛЕДУЮЩИЙ УРОВЕНЬ",
                            modifier = Modifier.fillMaxWidth(),
                            color = NeonCyan.copy(alpha = 0.72f),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                } else {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(
                                Brush.horizontalGradient(
                                    listOf(NeonMagenta.copy(alpha = 0.15f), NeonViolet.copy(alpha = 0.10f)),
                                ),
                            )
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                    ) {
                        Text(
                            "REWARDED VIDEO  ·  очистить всю паутину и получить +5 ходов",
                            color = Color.White.copy(alpha = 0.78f),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                NeonButton(
                    primaryText,
                    onPrimary,
                    Modifier.fillMaxWidth(),
                    if (won) NeonCyan else NeonMagenta,
                    primaryEnabled,
                )
                NeonButton("ЗАНОВО", onRestart, Modifier.fillMaxWidth(), NeonViolet)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // Skipping is offered only after a loss, and only into an open level.
                    if (!won && onNextLevel != null) {
                        Text(
                            "ПРОПУСТИТЬ",
                            modifier = Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .uiClickable(onClick = onNextLevel)
                                .padding(horizontal = 10.dp, vertical = 7.dp),
                            color = NeonAmber,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    Text(
                        "В МЕНЮ",
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .uiClickable(onClick = onExit)
                            .padding(horizontal = 10.dp, vertical = 7.dp),
                        color = NeonMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // When an unlock is required, the footer warns that the reward needs a full
                // viewing; otherwise it shows the ad provider's name.
                Text(
                    if (levelUnlockRequired) {
                        "Награда открывается только после полного просмотра рекламы"
                    } else {
                        "Yandex Mobile Ads"
                    },
                    color = NeonMuted.copy(alpha = 0.55f),
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 8.sp),
                )
            }
        }
    }
}

/**
 * Layers are painted in order, so later layers cover earlier ones: glow, cells and stones, web
 * threads, orbs, the drag chain, the hint, and the burst. All sizes scale with board.cellScale, so
 * the art follows the size of the grid.
 */
private fun DrawScope.drawGameBoard(
    state: GameState,
    board: BoardLayout,
    path: List<Int>,
    pointer: Offset?,
    hintPath: List<Int>?,
    hintPulse: Float,
    burstEffect: BurstEffect?,
    burstProgress: Float,
) {
    val scale = board.cellScale
    // A faint violet glow is centred slightly below the middle, at 52 percent of the height, and
    // fills 0.7 of the shorter side.
    drawCircle(
        brush = Brush.radialGradient(
            listOf(NeonViolet.copy(alpha = 0.09f), Color.Transparent),
            center = Offset(size.width * 0.5f, size.height * 0.52f),
            radius = size.minDimension * 0.7f,
        ),
        radius = size.minDimension * 0.7f,
        center = Offset(size.width * 0.5f, size.height * 0.52f),
    )

    // Every cell gets a near-transparent hex fill and outline. Stones are drawn in this pass, so
    // threads and orbs appear on top of them.
    repeat(board.grid.cellCount) { index ->
        val center = board.center(index)
        val hex = board.hexPath(index)
        drawPath(hex, Color.White.copy(alpha = 0.018f))
        drawPath(hex, Color.White.copy(alpha = 0.075f), style = Stroke(1.dp.toPx()))
        when (state.cells[index].kind) {
            CellKind.STONE -> drawStone(center, 0.58f * scale)
            else -> Unit
        }
    }

    // Each thread has a wide faint halo, a coloured core and a thin white centre, plus a dot at
    // the midpoint of its two cell centres.
    state.web.forEach { thread ->
        val a = board.center(thread.a)
        val b = board.center(thread.b)
        val color = thread.color.accentColor()
        drawLine(color.copy(alpha = 0.08f), a, b, strokeWidth = 0.46f * scale, cap = StrokeCap.Round)
        drawLine(color.copy(alpha = 0.52f), a, b, strokeWidth = scale * 0.085f, cap = StrokeCap.Round)
        drawLine(Color.White.copy(alpha = 0.48f), a, b, strokeWidth = scale * 0.018f, cap = StrokeCap.Round)
        drawCircle(color.copy(alpha = 0.85f), 0.06f * scale, Offset((a.x + b.x) / 2f, (a.y + b.y) / 2f))
    }

    // Orbs are drawn only where the cell is an orb and has a colour; a cell that is an orb but has
    // no colour stays empty.
    repeat(board.grid.cellCount) { index ->
        val cell = state.cells[index]
        if (cell.isOrb && cell.color != null) {
            drawOrb(
                center = board.center(index),
                radius = scale * 0.62f,
                color = cell.color.accentColor(),
                sticky = cell.sticky,
            )
        }
    }

    // This block runs only while a chain is being dragged; an empty path skips it.
    if (path.isNotEmpty()) {
        path.zipWithNext().forEach { (first, second) ->
            val a = board.center(first)
            val b = board.center(second)
            drawLine(NeonCyan.copy(alpha = 0.13f), a, b, strokeWidth = scale * 0.37f, cap = StrokeCap.Round)
            drawLine(NeonCyan.copy(alpha = 0.92f), a, b, strokeWidth = scale * 0.09f, cap = StrokeCap.Round)
            drawLine(Color.White.copy(alpha = 0.76f), a, b, strokeWidth = scale * 0.02f, cap = StrokeCap.Round)
        }
        path.forEach { index ->
            val center = board.center(index)
            drawCircle(NeonCyan.copy(alpha = 0.24f), scale * 0.7f, center, style = Stroke(1.5.dp.toPx()))
            drawCircle(Color.White.copy(alpha = 0.58f), scale * 0.76f, center, style = Stroke(1.dp.toPx()))
        }
        val last = board.center(path.last())
        // A rubber-band line runs from the last chain cell to the finger. It is hidden while the
        // pointer is within 0.2 of a cell scale of that centre, so no stub shows under the finger.
        pointer?.let { point ->
            val anchorDistance = hypot(point.x - last.x, point.y - last.y)
            if (anchorDistance > 0.2f * scale) {
                drawLine(NeonCyan.copy(alpha = 0.35f), last, point, strokeWidth = 2.dp.toPx(), cap = StrokeCap.Round)
            }
        }
        // This rings every cell outside the path that GameEngine.canExtend would accept as the
        // next link, which shows the player where the chain can go.
        repeat(board.grid.cellCount) { index ->
            if (index !in path && GameEngine.canExtend(state, path, index)) {
                drawCircle(NeonCyan.copy(alpha = 0.4f), scale * 0.72f, board.center(index), style = Stroke(1.dp.toPx()))
            }
        }
    }

    // A hint shorter than three cells is not drawn.
    if (hintPath != null && hintPath.size >= 3) {
        hintPath.zipWithNext().forEach { (first, second) ->
            val a = board.center(first)
            val b = board.center(second)
            // The opacities follow the pulse. As hintPulse swings from 0.35 to 1, the core's alpha
            // moves from 0.725 to 0.92.
            drawLine(NeonAmber.copy(alpha = hintPulse * 0.08f + 0.1f), a, b, strokeWidth = scale * 0.44f, cap = StrokeCap.Round)
            drawLine(NeonAmber.copy(alpha = hintPulse * 0.3f + 0.62f), a, b, strokeWidth = scale * 0.08f, cap = StrokeCap.Round)
            drawLine(Color.White.copy(alpha = hintPulse * 0.32f + 0.38f), a, b, strokeWidth = scale * 0.018f, cap = StrokeCap.Round)
        }
        hintPath.forEachIndexed { position, index ->
            val center = board.center(index)
            // The ring breathes between 0.788 and 0.84 of a cell scale, and the stroke widens from
            // 1.75 to 2.4 dp.
            val ringRadius = scale * (hintPulse * 0.08f + 0.76f)
            drawCircle(
                NeonAmber.copy(alpha = hintPulse * 0.32f + 0.28f),
                ringRadius,
                center,
                style = Stroke((hintPulse + 1.4f).dp.toPx()),
            )
            drawCircle(
                Color.White.copy(alpha = hintPulse * 0.34f + 0.34f),
                ringRadius - scale * 0.08f,
                center,
                style = Stroke(1.dp.toPx()),
            )
            // Only the first hint cell gets a filled halo, which marks where the player should
            // start dragging.
            if (position == 0) {
                drawCircle(NeonAmber.copy(alpha = 0.15f * hintPulse + 0.18f), scale * 0.95f, center)
            }
        }
    }

    // Everything fades as progress rises. At progress 0.5, fade is 0.5, the coloured disc's radius
    // is 1.77 cell scales, and the white ring's radius is 1.225.
    if (burstEffect != null && burstProgress < 0.999f) {
        val fade = (1f - burstProgress).coerceIn(0f, 1f)
        val burstColor = burstEffect.color.accentColor()
        burstEffect.cells.forEach { index ->
            val center = board.center(index)
            drawCircle(
                color = burstColor.copy(alpha = fade * 0.18f),
                radius = (2.1f * burstProgress + 0.72f) * scale,
                center = center,
            )
            drawCircle(
                color = Color.White.copy(alpha = fade * 0.74f),
                radius = (1.45f * burstProgress + 0.5f) * scale,
                center = center,
                style = Stroke((fade * 1.8f).dp.toPx()),
            )
            // Six sparks radiating from the cell, slowly rotating as the burst expands.
            repeat(6) { ray ->
                val angle = ray * PI / 3.0 + burstProgress * 0.4
                // The spark runs from 0.3 to 0.8 of a cell scale at progress 0, and from 0.9 to
                // 2.6 at progress 1.
                val inner = scale * (0.6f * burstProgress + 0.3f)
                val outer = scale * (burstProgress * 1.8f + 0.8f)
                drawLine(
                    burstColor.copy(alpha = fade * 0.52f),
                    Offset(center.x + cos(angle).toFloat() * inner, center.y + sin(angle).toFloat() * inner),
                    Offset(center.x + cos(angle).toFloat() * outer, center.y + sin(angle).toFloat() * outer),
                    strokeWidth = 1.2.dp.toPx(),
                    cap = StrokeCap.Round,
                )
            }
        }
    }
}

/**
 * Three widening translucent halos are drawn first, then the body, whose gradient centre is
 * shifted up and left to place the highlight. A sticky orb also gets an outer white ring and a
 * short bar below its centre.
 */
private fun DrawScope.drawOrb(center: Offset, radius: Float, color: Color, sticky: Boolean) {
    drawCircle(color.copy(alpha = 0.025f), radius * 2.05f, center)
    drawCircle(color.copy(alpha = 0.055f), radius * 1.60f, center)
    drawCircle(color.copy(alpha = 0.11f), radius * 1.22f, center)
    drawCircle(
        brush = Brush.radialGradient(
            listOf(Color.White.copy(alpha = 0.98f), color, color.copy(alpha = 0.64f)),
            center = Offset(center.x - radius * 0.28f, center.y - radius * 0.31f),
            radius = radius * 1.18f,
        ),
        radius = radius,
        center = center,
    )
    drawCircle(Color.White.copy(alpha = 0.88f), radius * 0.16f, Offset(center.x - radius * 0.31f, center.y - radius * 0.34f))
    if (sticky) {
        drawCircle(Color.White.copy(alpha = 0.68f), radius * 1.02f, center, style = Stroke(1.1.dp.toPx()))
        drawLine(
            Color.White.copy(alpha = 0.72f),
            Offset(center.x - radius * 0.34f, center.y + radius * 0.58f),
            Offset(center.x + radius * 0.34f, center.y + radius * 0.58f),
            strokeWidth = 1.4.dp.toPx(),
            cap = StrokeCap.Round,
        )
    }
}

/**
 * Stones use fixed dark fills, an outline ring and two crack-like strokes, all scaled by the
 * radius passed in.
 */
private fun DrawScope.drawStone(center: Offset, radius: Float) {
    drawCircle(Color(0xFF201C35).copy(alpha = 0.92f), radius * 1.18f, center)
    drawCircle(Color(0xFF4A4563).copy(alpha = 0.72f), radius, center, style = Stroke(1.4.dp.toPx()))
    drawLine(
        Color(0xFF69617F).copy(alpha = 0.55f),
        Offset(center.x - radius * 0.45f, center.y - radius * 0.36f),
        Offset(center.x + radius * 0.38f, center.y + radius * 0.48f),
        strokeWidth = 1.2.dp.toPx(),
        cap = StrokeCap.Round,
    )
    drawLine(
        Color(0xFF69617F).copy(alpha = 0.32f),
        Offset(center.x + radius * 0.42f, center.y - radius * 0.3f),
        Offset(center.x - radius * 0.2f, center.y + radius * 0.58f),
        strokeWidth = 1.dp.toPx(),
        cap = StrokeCap.Round,
    )
}

/**
 * The digits are reversed, cut into groups of three, joined with spaces and reversed back. For
 * example, 1234567 becomes 7654321, then 765 432 1, and finally 1 234 567.
 */
private fun Int.formatted(): String = toString().reversed().chunked(3).joinToString(" ").reversed()
