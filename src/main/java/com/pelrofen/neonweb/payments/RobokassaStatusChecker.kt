/*
 * Queries Robokassa's OpStateExt for one invoice and reduces the XML answer to a
 * RobokassaPaymentStatus. check builds a URL signed with the MD5 of login, invoice id and
 * password2, and runs the request on Dispatchers.IO. HTTP errors, network failures and unparsable
 * XML become Failed with a Russian message instead of throwing. toStatus walks the XML with a
 * stack of open tag names, so a Code is read only under its parent element.
 */
package com.pelrofen.neonweb.payments

import android.net.Uri
import android.util.Xml
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

sealed class RobokassaPaymentStatus {
    object Paid : RobokassaPaymentStatus()
    object NotPaid : RobokassaPaymentStatus()
    object NotFound : RobokassaPaymentStatus()
    data class Failed(val message: String) : RobokassaPaymentStatus()
}

/** Asks Robokassa's payment state interface (OpStateExt) about one invoice. */
object RobokassaStatusChecker {
    private const val BAD_ANSWER = "Robokassa прислала непонятный ответ. Попробуйте позже."

    /**
     * withContext moves the blocking network call off the caller's dispatcher, whatever thread
     * check is called from.
     */
    suspend fun check(invoiceId: Int): RobokassaPaymentStatus = withContext(Dispatchers.IO) {
        val url = Uri.parse(ProPayment.statusUrl).buildUpon()
            .appendQueryParameter("MerchantLogin", ProPayment.merchantLogin)
            .appendQueryParameter("InvoiceID", invoiceId.toString())
            .appendQueryParameter("Signature", md5Hex(ProPayment.merchantLogin, invoiceId, ProPayment.password2))
            .build()
            .toString()
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 15_000
            try {
                // Reading responseCode sends the request, so connection failures surface here as
                // an IOException.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    RobokassaPaymentStatus.Failed("Сервис Robokassa недоступен (HTTP ${connection.responseCode}).")
                } else {
                    connection.inputStream.use { toStatus(it) }
                }
            } finally {
                // disconnect runs on every outcome, including exceptions thrown while parsing.
                connection.disconnect()
            }
        } catch (e: IOException) {
            RobokassaPaymentStatus.Failed("Не удалось связаться с Robokassa. Проверьте подключение к интернету.")
        } catch (e: XmlPullParserException) {
            RobokassaPaymentStatus.Failed(BAD_ANSWER)
        }
    }

    // Result/Code says whether the request was accepted, State/Code where the payment is.
    private fun toStatus(body: InputStream): RobokassaPaymentStatus {
        val parser = Xml.newPullParser()
        parser.setInput(body, null)
        // The stack of open tags: END_TAG pops what START_TAG pushed.
        val path = ArrayList<String>()
        var resultCode: Int? = null
        var stateCode: Int? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> path.add(parser.name)
                XmlPullParser.END_TAG -> path.removeAt(path.lastIndex)
                // Only text whose two innermost tags are Result/Code or State/Code counts; text
                // that is not a number leaves the value null.
                XmlPullParser.TEXT -> when (path.takeLast(2)) {
                    listOf("Result", "Code") -> resultCode = parser.text.trim().toIntOrNull()
                    listOf("State", "Code") -> stateCode = parser.text.trim().toIntOrNull()
                }
            }
        }
        // For example, Result/Code 0 with State/Code 100 gives Paid, and with any other state or
        // none gives NotPaid; code 3 gives NotFound.
        return when (resultCode) {
            0 -> if (stateCode == 100) RobokassaPaymentStatus.Paid else RobokassaPaymentStatus.NotPaid
            1 -> RobokassaPaymentStatus.Failed("Robokassa отклонила запрос: неверная подпись. Проверьте логин магазина и пароль №2.")
            3 -> RobokassaPaymentStatus.NotFound
            // A missing or non-numeric Result/Code is treated as an unreadable answer.
            null -> RobokassaPaymentStatus.Failed(BAD_ANSWER)
            else -> RobokassaPaymentStatus.Failed("Robokassa вернула ошибку (код $resultCode).")
        }
    }
}
