/*
 * Tests the rewarded-ad paths through MainActivity: hints after the free ones run out, the unlock
 * ad after a block-ending level, skipping a lost level, and Pro players who bypass ads.
 * RewardedAdLoader.failNextLoadWith makes the next ad load fail with the given message. Because
 * every test shares it, it must be cleared after each one. BoardDriver reads the live
 * GameController, so tests can play with findHint and check hintVersion, hintsLeft and the level
 * shown.
 */
package com.pelrofen.neonweb.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pelrofen.neonweb.MainActivity
import com.pelrofen.neonweb.data.ProgressStore
import com.pelrofen.neonweb.game.GameEngine
import com.pelrofen.neonweb.game.GameStatus
import com.yandex.mobile.ads.rewarded.RewardedAdLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RewardedAdsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val board = BoardDriver(compose)
    private val store get() = ProgressStore(compose.activity)

    @After
    fun clearNetworkSwitch() {
        RewardedAdLoader.failNextLoadWith = null
    }

    private fun play() {
        compose.onNodeWithText("ИГРАТЬ").performClick()
        compose.waitForIdle()
    }

    private fun askHint() {
        compose.onNodeWithText("ПОДСКАЗАТЬ ХОД").performClick()
        compose.waitForIdle()
    }

    @Test
    fun outOfHintsTheAdGivesAHintAndAFailedLoadCanBeRetried() {
        play()
        // Three free hints raise hintVersion to 3.
        repeat(3) { askHint() }
        assertEquals(3, board.controller.hintVersion)

        // The last free hint preloaded the ad, so the dialog offers it straight away.
        askHint()
        compose.onNodeWithText("ПОДСКАЗКИ ЗАКОНЧИЛИСЬ").assertIsDisplayed()
        // The network then drops for the load after this ad and for the one the reopened dialog starts.
        RewardedAdLoader.failNextLoadWith = "Нет соединения с сетью"
        compose.onNodeWithText("СМОТРЕТЬ РЕКЛАМУ · +1 ПОДСКАЗКА").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("ПОДСКАЗКИ ЗАКОНЧИЛИСЬ").assertDoesNotExist()
        compose.onNodeWithText("ПОДСКАЗКА · ВЕДИ ПАЛЬЦЕМ ПО СВЕТЯЩЕЙСЯ ЦЕПИ").assertIsDisplayed()
        // The watched ad delivers one more hint, so hintVersion goes to 4.
        assertEquals(4, board.controller.hintVersion)

        // Re-armed so the load started by the reopened dialog also fails, which shows its error
        // and a retry button.
        RewardedAdLoader.failNextLoadWith = "Нет соединения с сетью"
        askHint()
        compose.onNodeWithText("Нет соединения с сетью").assertIsDisplayed()
        compose.onNodeWithText("ПОВТОРИТЬ ЗАГРУЗКУ").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("СМОТРЕТЬ РЕКЛАМУ · +1 ПОДСКАЗКА").performClick()
        compose.waitForIdle()
        // The ad hint is extra: hintVersion reaches 5 while free hints stay at 0.
        assertEquals(5, board.controller.hintVersion)
        assertEquals(0, board.controller.hintsLeft)
    }

    @Test
    fun aMalformedAdUnitIdIsUnavailableAndLoadsNothing() {
        val ads = RewardedHintAdManager(compose.activity, "R-M-12345")
        RewardedAdLoader.failNextLoadWith = "не должен загружаться"
        ads.preload()
        // Lets any posted load callbacks run before the state is read.
        ShadowLooper.idleMainLooper()
        assertEquals(RewardedAdState.UNAVAILABLE, ads.state)
        // Still armed: no request reached the loader.
        assertEquals("не должен загружаться", RewardedAdLoader.failNextLoadWith)
        // show refuses with false when no ad is available.
        assertFalse(ads.show(compose.activity, {}, {}))
    }

    @Test
    fun winningLevelFiveAsksForTheAdWhoseRewardOpensLevelsSixToTen() {
        // Saved before Play, so level 5 opens.
        store.saveResumeLevel(5)
        play()
        compose.onNodeWithText("УРОВЕНЬ 05").assertIsDisplayed()
        val controller = board.controller
        // Wins through the game's own moves, reviving on a loss and reshuffling a stuck board.
        repeat(100) {
            when (controller.state.status) {
                GameStatus.WON -> return@repeat
                GameStatus.LOST -> controller.revive()
                GameStatus.PLAYING -> {
                    val hint = GameEngine.findHint(controller.state)
                    if (hint == null) controller.reshuffle() else controller.playPath(hint.path)
                }
            }
        }
        compose.waitForIdle()
        compose.onNodeWithText("УРОВЕНЬ 5 ПРОЙДЕН").assertIsDisplayed()
        compose.onNodeWithText("Посмотри рекламу полностью, чтобы открыть уровни 6–10.").assertIsDisplayed()
        // Winning alone does not unlock anything; the cap stays at 5 until the ad is watched.
        assertEquals(5, store.maxAvailableLevel)

        compose.onNodeWithText("СМОТРЕТЬ · ОТКРЫТЬ 5 УРОВНЕЙ").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("УРОВЕНЬ 06").assertIsDisplayed()
        // The ad's reward opens levels 6–10 and moves the player on to 6.
        assertEquals(10, store.maxAvailableLevel)
        assertEquals(6, store.resumeLevel)
    }

    @Test
    fun aLossOffersASkipOnlyIntoAnOpenLevel() {
        // Opens 6–10 and sets the resume level to 9, and recreate gives a new activity that starts
        // from these saved values.
        store.unlockNextBlock(5)
        store.saveResumeLevel(9)
        compose.activityRule.scenario.recreate()
        play()
        // Chains of three score too little for the targets of levels 9 and 10, so the moves run out.
        fun lose() {
            repeat(100) {
                if (board.controller.state.status != GameStatus.PLAYING) return@repeat
                val hint = GameEngine.findHint(board.controller.state)
                if (hint == null) board.controller.reshuffle() else board.controller.playPath(hint.path)
            }
            compose.waitForIdle()
            compose.onNodeWithText("ПАУТИНА ПОБЕДИЛА").assertIsDisplayed()
        }
        // Losing level 9 offers a skip because level 10 is open.
        lose()
        compose.onNodeWithText("ПРОПУСТИТЬ").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("УРОВЕНЬ 10").assertIsDisplayed()

        // Level 11 is closed until the win dialog's ad opens it.
        lose()
        // Losing level 10 offers no skip, and the cap stays at 10.
        compose.onNodeWithText("ПРОПУСТИТЬ").assertDoesNotExist()
        assertEquals(10, store.maxAvailableLevel)
    }

    @Test
    fun aProPlayerGetsTheHintWithoutAnAd() {
        // Pro is saved before the recreate, so the new activity starts as Pro.
        store.updateProStatus(true)
        // A new run reads the Pro status the store kept.
        compose.activityRule.scenario.recreate()
        play()
        // Four hints, one past the free ones, come without the ad dialog.
        repeat(4) { askHint() }
        compose.onNodeWithText("ПОДСКАЗКИ ЗАКОНЧИЛИСЬ").assertDoesNotExist()
        assertEquals(4, board.controller.hintVersion)
    }
}
