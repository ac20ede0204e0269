/*
 * Turns pointer input on the game board into booster uses or orb-path plays. When the controller
 * has an active booster, each tap is mapped to a thread or the nearest cell and passed to the
 * matching controller call, followed by success or failure feedback. Otherwise, while the game is
 * playing, a drag builds a path of cells that the engine accepts. The path and the pointer
 * position are mirrored into shared Compose state for drawing, and the path is played on release
 * when it has at least three cells.
 */
package com.pelrofen.neonweb.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.pelrofen.neonweb.game.BoosterType
import com.pelrofen.neonweb.game.GameEngine
import com.pelrofen.neonweb.game.GameState
import com.pelrofen.neonweb.game.GameStatus

/**
 * The active booster and the game status are read once when invoke starts, so the running gesture
 * detector does not see later changes to either.
 */
internal class BoardPointerHandler(
    private val board: BoardLayout?,
    private val controller: GameController,
    private val state: GameState,
    private val stateProvider: State<GameState>,
    private val feedback: GameFeedback,
    private val pointerDelegate: MutableState<Offset?>,
    private val pathDelegate: MutableState<List<Int>>
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Without a layout there is nothing to hit-test, so no gesture detector is installed.
        board ?: return
        var shownPath by pathDelegate
        var pointerState by pointerDelegate
        val booster = controller.activeBooster
        if (booster != null) {
            detectTapGestures(
                onTap = { pos ->
                    when (booster) {
                        BoosterType.SCISSORS -> {
                            // Hit-tests against the web in the latest state from stateProvider,
                            // not the state captured in the constructor.
                            val id = board.threadIndexAt(pos, stateProvider.value.web)
                            // A tap that misses every thread and a null result from useScissors
                            // both give failure feedback; any non-null result counts as success.
                            if (id?.let { controller.useScissors(it) } != null) feedback.scissorsApplied() else feedback.failure()
                        }
                        BoosterType.PAINT -> {
                            val cell = board.nearestCell(pos)
                            if (cell?.let { controller.usePaint(it) } != null) feedback.paintApplied() else feedback.failure()
                        }
                        BoosterType.BOMB -> {
                            val cell = board.nearestCell(pos)
                            if (cell?.let { controller.useBomb(it) } != null) feedback.bombApplied() else feedback.failure()
                        }
                    }
                }
            )
        } else if (state.status == GameStatus.PLAYING) {
            // Path of the current drag; every change is mirrored into the shared path state
            var path = emptyList<Int>()
            detectDragGestures(
                onDragStart = { pos ->
                    pointerState = pos
                    controller.clearHint()
                    val cell = board.nearestCell(pos)
                    path = if (cell != null && stateProvider.value.cells[cell].isOrb) listOf(cell) else emptyList()
                    shownPath = path
                    if (path.isNotEmpty()) feedback.tick(1)
                },
                onDragEnd = {
                    val chosen = path
                    path = emptyList()
                    shownPath = emptyList()
                    pointerState = null
                    if (chosen.size >= 3) {
                        // A null result means the controller rejected the path. Paths shorter than
                        // three cells end without any feedback.
                        val result = controller.playPath(chosen)
                        if (result != null) {
                            feedback.threadFormed(result.chainLength)
                            feedback.burst(result.chainLength)
                        } else {
                            feedback.failure()
                        }
                    }
                },
                onDragCancel = {
                    path = emptyList()
                    shownPath = emptyList()
                    pointerState = null
                },
                onDrag = { change, _ ->
                    change.consume()
                    pointerState = change.position
                    val cell = board.nearestCell(change.position)
                    if (cell != null && cell != path.lastOrNull()) {
                        // Reads the latest state so that canExtend checks the board as it is now.
                        val candidate = stateProvider.value
                        when {
                            // Moving back onto the second-to-last cell undoes the last step, so
                            // [4, 5, 6] with the pointer on 5 becomes [4, 5]. This is checked
                            // before canExtend, so going back is never treated as an extension.
                            path.size >= 2 && cell == path[path.size - 2] -> {
                                path = path.dropLast(1)
                                shownPath = path
                            }
                            // The tick gets the new path length, so adding a third cell plays
                            // tick(3).
                            GameEngine.canExtend(candidate, path, cell) -> {
                                path = path + cell
                                shownPath = path
                                feedback.tick(path.size)
                            }
                        }
                    }
                }
            )
        }
    }
}
