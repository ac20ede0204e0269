/*
 * Keeps one game session's Compose-observable state and sends each player action to GameEngine,
 * replacing the whole state with the engine's result. A single seeded Random feeds the engine
 * calls that need randomness and every new-board seed, so a given seed and action sequence replay
 * the same session. Every action that changes the board clears hintPath. BurstEffect and
 * hintVersion carry counters so the UI can tell a repeated effect from the previous one.
 */
package com.pelrofen.neonweb.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.pelrofen.neonweb.game.BoosterType
import com.pelrofen.neonweb.game.GameEngine
import com.pelrofen.neonweb.game.GameStatus
import com.pelrofen.neonweb.game.OrbColor
import kotlin.random.Random

class GameController(startLevel: Int, seed: Long = System.nanoTime()) {
    private val random = Random(seed)
    /**
     * Incremented before each new BurstEffect, so two bursts with the same cells and color still
     * compare unequal; it is never reset, even by restart or nextLevel.
     */
    private var effectVersion = 0L

    var state by mutableStateOf(GameEngine.newGame(startLevel, random.nextLong()))
        private set

    var activeBooster by mutableStateOf<BoosterType?>(null)
        private set

    var burstEffect by mutableStateOf<BurstEffect?>(null)
        private set

    var hintsLeft by mutableIntStateOf(3)
        private set

    var hintPath by mutableStateOf<List<Int>?>(null)
        private set

    var hintVersion by mutableIntStateOf(0)
        private set

    fun playPath(path: List<Int>): MoveFeedback? {
        // The color is read from the path's first cell before the move, because the result state
        // may hold different cells there; an empty path or out-of-range index returns null without
        // calling the engine.
        val color = state.cells.getOrNull(path.firstOrNull() ?: -1)?.color ?: return null
        val result = GameEngine.playPath(state, path, random)
        // A move that gains nothing leaves every field untouched.
        if (result.gained <= 0) return null

        state = result.state
        hintPath = null
        effectVersion++
        burstEffect = BurstEffect(result.burstCells, color, effectVersion)
        return MoveFeedback(
            gained = result.gained,
            chainLength = path.size,
            status = result.state.status,
        )
    }

    fun toggleBooster(type: BoosterType) {
        // A booster can be selected only while playing and with at least one in stock; toggling
        // the active type again deselects it.
        if (state.status == GameStatus.PLAYING && state.boosters.count(type) > 0) {
            hintPath = null
            activeBooster = if (activeBooster == type) null else type
        }
    }

    fun clearBoosterSelection() {
        activeBooster = null
    }

    fun useScissors(index: Int): BoosterFeedback? {
        val nextState = GameEngine.useScissors(state, index) ?: return null
        state = nextState
        activeBooster = null
        hintPath = null
        return BoosterFeedback()
    }

    fun usePaint(index: Int): BoosterFeedback? {
        val nextState = GameEngine.usePaint(state, index) ?: return null
        state = nextState
        activeBooster = null
        hintPath = null
        return BoosterFeedback()
    }

    fun useBomb(index: Int): BoosterFeedback? {
        val targetColor = state.cells.getOrNull(index)?.color
        val result = GameEngine.useBomb(state, index, random) ?: return null
        // Colors are looked up in the pre-bomb state; the fallback order is the first cleared
        // cell, then the tapped cell, then CYAN.
        val clearedColor = result.clearedCells
            .firstNotNullOfOrNull { clearedIndex -> state.cells.getOrNull(clearedIndex)?.color }
            ?: targetColor
            ?: OrbColor.CYAN
        state = result.state
        activeBooster = null
        hintPath = null
        if (result.clearedCells.isNotEmpty()) {
            effectVersion++
            burstEffect = BurstEffect(result.clearedCells, clearedColor, effectVersion)
        }
        return BoosterFeedback(gained = result.gained, clearedCells = result.clearedCells)
    }

    fun revive() {
        state = GameEngine.revive(state)
        hintPath = null
    }

    fun requestHint(): HintRequestResult {
        if (state.status != GameStatus.PLAYING) return HintRequestResult.Ignored
        if (hintsLeft <= 0) return HintRequestResult.NoHints

        // When no move exists, the hint is not consumed.
        val hint = GameEngine.findHint(state) ?: return HintRequestResult.NoMoves

        hintsLeft--
        activeBooster = null
        hintPath = hint.path
        hintVersion++
        return HintRequestResult.Found(hint)
    }

    fun grantHint() {
        hintsLeft++
    }

    fun clearHint() {
        hintPath = null
    }

    fun reshuffle(): Boolean {
        if (state.status != GameStatus.PLAYING) return false
        state = GameEngine.reshuffle(state, random)
        activeBooster = null
        hintPath = null
        // Returns true only if the shuffled board has a move that findHint can find.
        return GameEngine.findHint(state) != null
    }

    fun restart() {
        activeBooster = null
        burstEffect = null
        hintPath = null
        hintsLeft = 3
        // Same level number but a fresh seed, so the board usually differs from the previous
        // attempt.
        state = GameEngine.newGame(state.level.number, random.nextLong())
    }

    fun nextLevel() {
        activeBooster = null
        burstEffect = null
        hintPath = null
        hintsLeft = 3
        state = GameEngine.newGame(state.level.number + 1, random.nextLong())
    }
}
