/*
 * Gives UI tests direct access to the game board. It pulls the GameController out of the board's
 * pointer-input modifier by reflection and rebuilds the board's BoardLayout from the node's size
 * and density. It then turns cell indices into touch gestures at cell centres.
 */
package com.pelrofen.neonweb.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.pelrofen.neonweb.game.HexGrid

/** Reaches the board that GameScreen draws: its controller, its layout, and touches at cell centres. */
internal class BoardDriver(private val compose: ComposeTestRule) {
    private val node: SemanticsNodeInteraction get() = compose.onNodeWithTag("board")

    /** The GameController the screen handed to its BoardPointerHandler. */
    val controller: GameController
        get() {
            // Depends on Compose's internal element class name and its getter; if either changes,
            // single or getMethod throws here.
            val element = node.fetchSemanticsNode().layoutInfo.getModifierInfo()
                .map { it.modifier }
                .single { it.javaClass.simpleName == "SuspendPointerInputElement" }
            val handler = element.javaClass.getMethod("getPointerInputEventHandler").invoke(element)
            // controller is a private field of BoardPointerHandler, so it is read with access
            // checks turned off.
            val field = BoardPointerHandler::class.java.getDeclaredField("controller").apply { isAccessible = true }
            return field.get(handler) as GameController
        }

    /** Built as the screen builds it: the canvas size and an 8dp minimum cell. */
    val layout: BoardLayout
        get() {
            val semantics = node.fetchSemanticsNode()
            val level = controller.state.level
            val cellSize = with(semantics.layoutInfo.density) { 8.dp.toPx() }
            // HexGrid takes the column count first, then the row count.
            return BoardLayout(HexGrid(level.cols, level.rows), IntSize(semantics.size.width, semantics.size.height), cellSize)
        }

    fun drag(path: List<Int>) {
        // Each layout access re-reads the node, so the centres match the board's current size.
        val centers = path.map { layout.center(it) }
        node.performTouchInput {
            down(centers.first())
            // Small steps, so the drag starts on the first cell and passes each centre in turn.
            centers.zipWithNext().forEach { (from, to) ->
                for (step in 1..6) moveTo(from + (to - from) * (step / 6f))
            }
            up()
        }
        // Waits for the gesture's effects, so callers read the updated controller state.
        compose.waitForIdle()
    }

    fun tap(at: Offset) {
        node.performTouchInput { click(at) }
        compose.waitForIdle()
    }
}
