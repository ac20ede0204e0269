/*
 * Smoke-tests the app's launch. The constructor starts RobokassaStandIn and points ProPayment's
 * login, passwords and URLs at it. The rule then opens MainActivity, and the test checks the menu
 * labels before dumping the full semantics tree.
 */
package com.pelrofen.neonweb

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.pelrofen.neonweb.payments.ProPayment
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import robokassa.standin.RobokassaStandIn

/**
 * The start: launches the app under Robolectric with the payment service's stand-in on 127.0.0.1,
 * checks the menu and prints the screen's text tree.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Runs during construction, before the rule launches the activity, so the payment settings are
     * in place before MainActivity is created.
     */
    init {
        // start returns the service's base URL, and the page and status paths are appended to it.
        val base = RobokassaStandIn.start("demo-shop", "demo-pass-1", "demo-pass-2")
        ProPayment.merchantLogin = "demo-shop"
        ProPayment.password1 = "demo-pass-1"
        ProPayment.password2 = "demo-pass-2"
        ProPayment.paymentPageUrl = base + RobokassaStandIn.PAYMENT_PAGE_PATH
        ProPayment.statusUrl = base + RobokassaStandIn.STATUS_PATH
    }

    /**
     * Stops the service after each test, so the next test's start gets a fresh one.
     */
    @After
    fun stopPaymentService() = RobokassaStandIn.stop()

    @Test
    fun startsOnTheMenu() {
        listOf("NEON", "WEB", "ИГРАТЬ", "PRO ВЕРСИЯ", "КАК ИГРАТЬ").forEach {
            compose.onNodeWithText(it).assertIsDisplayed()
        }
        println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
    }
}
