/*
 * Turns a ProPaymentRequest into a browser intent for the payment page and maps the activity
 * result back. createIntent signs the login, the fixed sum, the invoice id and password1 in that
 * order, and adds IsTest only when testMode is set. parseResult never reports Success: a cancel
 * becomes Canceled and anything else becomes a blank Error, so confirmation has to come from
 * RobokassaStatusChecker with the same invoice id.
 */
package com.pelrofen.neonweb.payments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

data class ProPaymentRequest(
    val invoiceId: Int,
    val email: String,
    val testMode: Boolean,
)

sealed class ProPaymentResult {
    object Success : ProPaymentResult()
    object Canceled : ProPaymentResult()
    data class Error(val message: String) : ProPaymentResult()
}

/** Opens Robokassa's payment page for the 1 ₽ Pro purchase. */
object ProPaymentContract : ActivityResultContract<ProPaymentRequest, ProPaymentResult>() {
    /**
     * The same string is both signed and sent, so the signed sum and the sent sum always match.
     */
    private const val OUT_SUM = "1"

    override fun createIntent(context: Context, input: ProPaymentRequest): Intent {
        val signature = md5Hex(ProPayment.merchantLogin, OUT_SUM, input.invoiceId, ProPayment.password1)
        val uri = Uri.parse(ProPayment.paymentPageUrl).buildUpon()
            .appendQueryParameter("MerchantLogin", ProPayment.merchantLogin)
            .appendQueryParameter("OutSum", OUT_SUM)
            .appendQueryParameter("InvId", input.invoiceId.toString())
            .appendQueryParameter("Description", "Pro-версия: игра без рекламы")
            .appendQueryParameter("SignatureValue", signature)
            .appendQueryParameter("Email", input.email)
        if (input.testMode) uri.appendQueryParameter("IsTest", "1")
        // ACTION_VIEW leaves the page to whichever browser handles the link.
        return Intent(Intent.ACTION_VIEW, uri.build())
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ProPaymentResult = when (resultCode) {
        Activity.RESULT_CANCELED -> ProPaymentResult.Canceled
        // The page's own answer proves nothing (any app may answer OK), so Pro comes only from
        // Robokassa's status check; a blank message makes the dialog say it is not confirmed yet.
        else -> ProPaymentResult.Error("")
    }
}
