/*
 * Drives the Pro purchase through the UI against a local RobokassaStandIn service. configure
 * starts the service and points ProPayment at it, pay enters an email and taps the pay button, and
 * checkPayment taps the status check and waits for the expected text. Paying must come first: it
 * saves the pending invoice and opens the payment page, and only then does a status check have an
 * invoice to query. After each test the service stops and ProPayment is reset, so later tests
 * start unconfigured.
 */
package com.pelrofen.neonweb.payments

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.pelrofen.neonweb.MainActivity
import com.pelrofen.neonweb.data.ProgressStore
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import robokassa.standin.RobokassaStandIn

@RunWith(RobolectricTestRunner::class)
class ProPaymentTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Captured at construction, before any test changes them, so resetPayment can restore them.
     */
    private val defaults = listOf(ProPayment.paymentPageUrl, ProPayment.statusUrl)
    /**
     * Builds a new ProgressStore on every read, so assertions see what is persisted now.
     */
    private val store get() = ProgressStore(compose.activity)

    @After
    fun resetPayment() {
        RobokassaStandIn.stop()
        ProPayment.merchantLogin = ""
        ProPayment.password1 = ""
        ProPayment.password2 = ""
        ProPayment.paymentPageUrl = defaults[0]
        ProPayment.statusUrl = defaults[1]
    }

    // Points ProPayment at a freshly started stand-in service; password2 may differ from the service's.
    private fun configure(password2: String = "pass-two") {
        val base = RobokassaStandIn.start("neon-shop", "pass-one", "pass-two")
        ProPayment.merchantLogin = "neon-shop"
        ProPayment.password1 = "pass-one"
        ProPayment.password2 = password2
        ProPayment.paymentPageUrl = base + RobokassaStandIn.PAYMENT_PAGE_PATH
        ProPayment.statusUrl = base + RobokassaStandIn.STATUS_PATH
    }

    private fun openDialog() = compose.onNodeWithText("PRO ВЕРСИЯ").performClick()

    private fun pay(email: String) {
        // onNode fails unless the dialog has exactly one text input.
        compose.onNode(hasSetTextAction()).performTextReplacement(email)
        compose.onNodeWithText("ОПЛАТИТЬ 1 ₽").performScrollTo().performClick()
        compose.waitForIdle()
    }

    // The check runs on Dispatchers.IO, so wait for its answer instead of for idleness.
    private fun checkPayment(expected: String) {
        compose.onNodeWithText("ПРОВЕРИТЬ ОПЛАТУ").performScrollTo().performClick()
        compose.waitUntil(timeoutMillis = 5_000) {
            compose.onAllNodesWithText(expected, substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun unconfiguredPaymentCannotStart() {
        openDialog()
        // Without configure the pay button shows the not-configured label and is disabled, and the
        // config hint is shown.
        compose.onNodeWithText("ОПЛАТА НЕ НАСТРОЕНА").assertIsNotEnabled()
        compose.onNodeWithText(ProPayment.configHint).assertExists()
    }

    @Test
    fun badEmailIsRejectedBeforeAnyInvoice() {
        configure()
        openDialog()
        pay("player@")
        compose.onNodeWithText("Укажите корректный email").assertExists()
        // Email validation stops the flow before any page is opened or any invoice is saved.
        assertNull(shadowOf(compose.activity).nextStartedActivity)
        assertEquals(0, store.pendingInvoiceId)
    }

    @Test
    fun paymentOpensSignedPageAndProUnlocksOnlyOncePaid() {
        configure()
        openDialog()
        pay("player@example.ru")

        // The payment page is opened for a result with ACTION_VIEW. Its query carries the saved
        // invoice number and a sum of 1.
        val started = shadowOf(compose.activity).nextStartedActivityForResult
        val page = started.intent.data!!
        val invoiceId = store.pendingInvoiceId
        assertEquals(Intent.ACTION_VIEW, started.intent.action)
        assertTrue(invoiceId > 0)
        assertEquals(invoiceId.toString(), page.getQueryParameter("InvId"))
        assertEquals("1", page.getQueryParameter("OutSum"))
        assertEquals("player@example.ru", store.pendingEmail)

        // The customer backs out before Robokassa saw the invoice.
        shadowOf(compose.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        compose.onNodeWithText("Оплата отменена.").assertExists()
        checkPayment("Операция пока не найдена")

        // The page opens (the service accepts the signature) but nothing is paid yet.
        assertEquals(200, (URL(page.toString()).openConnection() as HttpURLConnection).responseCode)
        checkPayment("Оплата ещё не подтверждена")
        assertFalse(store.isPro)

        // Only after the service marks the invoice paid does the check set Pro and clear the
        // pending invoice to 0.
        RobokassaStandIn.markPaid(invoiceId)
        checkPayment("PRO ВЕРСИЯ РАЗБЛОКИРОВАНА")
        assertTrue(store.isPro)
        assertEquals(0, store.pendingInvoiceId)
    }

    @Test
    fun statusCheckFailuresAreShown() {
        // A password2 that differs from the service's makes the status check report a bad
        // signature.
        configure(password2 = "wrong")
        openDialog()
        pay("player@example.ru")
        val started = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        checkPayment("неверная подпись")
        // An unknown merchant login makes the service answer with error code 2.
        ProPayment.merchantLogin = "other-shop"
        checkPayment("Robokassa вернула ошибку (код 2)")

        // With the service stopped, the check reports a connection failure, and Pro stays off
        // throughout.
        RobokassaStandIn.stop()
        checkPayment("Не удалось связаться с Robokassa")
        assertFalse(store.isPro)
    }
}
