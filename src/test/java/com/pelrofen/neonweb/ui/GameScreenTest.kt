/*
 * Plays level 1 on MainActivity's real screen. Each test taps Play, then uses BoardDriver to read
 * the live GameController, drag along hint chains and tap boosters onto threads and orbs. It
 * checks both the controller's state and the text on screen.
 */
package com.pelrofen.neonweb.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.pelrofen.neonweb.MainActivity
import com.pelrofen.neonweb.game.GameEngine
import com.pelrofen.neonweb.game.OrbColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GameScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val board = BoardDriver(compose)

    @Before
    fun openLevelOne() {
        compose.onNodeWithText("ИГРАТЬ").performClick()
        compose.waitForIdle()
    }

    @Test
    fun levelOneOpensAndAChainOfThreeScores() {
        val start = board.controller.state
        compose.onNodeWithText("УРОВЕНЬ 01").assertIsDisplayed()
        // The header shows the board size as columns × rows.
        compose.onNodeWithText("HEX // ${start.level.cols}×${start.level.rows}").assertIsDisplayed()
        compose.onNodeWithText("${start.movesLeft}").assertIsDisplayed()
        // Taking three cells of the hint keeps the expected web at two threads.
        val chain = GameEngine.findHint(start)!!.path.take(3)

        // Two cells are too short, so the controller keeps the same state instance.
        board.drag(chain.take(2))
        assertSame(start, board.controller.state)

        board.drag(chain)
        val after = board.controller.state
        assertTrue(after.score > 0)
        assertEquals(start.movesLeft - 1, after.movesLeft)
        // A three-cell chain leaves two threads.
        assertEquals(2, after.web.size)
        compose.onNodeWithText("${after.movesLeft}").assertIsDisplayed()
    }

    @Test
    fun boostersApplyToTheTappedThreadOrOrb() {
        // Plays one chain first, so the scissors have a thread to cut.
        board.drag(GameEngine.findHint(board.controller.state)!!.path.take(3))
        val web = board.controller.state.web
        compose.onNodeWithText("КУСАЧКИ").performClick()
        compose.waitForIdle()
        val thread = web.first()
        // Tapping the midpoint between the first thread's end centres cuts just that thread.
        board.tap((board.layout.center(thread.a) + board.layout.center(thread.b)) / 2f)
        assertEquals(web.drop(1), board.controller.state.web)
        assertEquals(0, board.controller.state.boosters.scissors)

        // The first orb on the board is painted and then bombed.
        val orb = board.controller.state.cells.indexOfFirst { it.isOrb }
        val color = board.controller.state.cells[orb].color!!
        compose.onNodeWithText("КРАСКА").performClick()
        compose.waitForIdle()
        board.tap(board.layout.center(orb))
        // Paint advances the colour by one entry and wraps past the last.
        assertEquals(OrbColor.entries[(color.ordinal + 1) % OrbColor.entries.size], board.controller.state.cells[orb].color)

        val score = board.controller.state.score
        compose.onNodeWithText("БОМБА").performClick()
        compose.waitForIdle()
        board.tap(board.layout.center(orb))
        // Bombing that orb adds score and uses up the bomb.
        assertTrue(board.controller.state.score > score)
        assertEquals(0, board.controller.state.boosters.bomb)
    }

    @Test
    fun rulesOpenAndCloseAndBackLeadsToTheMenu() {
        // The ? button opens the rules, ПОНЯТНО closes them, and ‹ returns to the menu.
        compose.onNodeWithText("?").performClick()
        compose.onNodeWithText("ПОНЯТНО").performScrollTo().performClick()
        compose.onNodeWithText("ПОНЯТНО").assertDoesNotExist()
        compose.onNodeWithText("‹").performClick()
        compose.onNodeWithText("ИГРАТЬ").assertIsDisplayed()
    }
}
