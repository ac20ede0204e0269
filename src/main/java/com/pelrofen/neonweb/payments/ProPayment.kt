/*
 * Holds the merchant settings that the payment contract and the status checker read, plus the
 * signing helper they share. isConfigured needs the login and both passwords to be non-blank, and
 * configHint is the Russian message shown otherwise. md5Hex joins its arguments with ':' in call
 * order, so callers must pass fields in exactly the order Robokassa signs them.
 */
package com.pelrofen.neonweb.payments

import java.security.MessageDigest
import kotlin.random.Random

/**
 * Robokassa settings for the Pro purchase. The credentials come from the shop's technical settings
 * in the Robokassa cabinet; they are empty in the repository, so the dialog shows that payment is
 * not configured until code sets them (see the README).
 */
object ProPayment {
    // IsTest=1 on the payment page; Robokassa then expects the shop's test passwords.
    const val TEST_MODE = false

    /**
     * The contract signs the payment link with password1, and the checker signs status requests
     * with password2.
     */
    var merchantLogin = ""
    var password1 = ""
    var password2 = ""
    var paymentPageUrl = "https://auth.robokassa.ru/Merchant/Index.aspx"
    var statusUrl = "https://auth.robokassa.ru/Merchant/WebService/Service.asmx/OpStateExt"

    val isConfigured: Boolean
        get() = merchantLogin.isNotBlank() && password1.isNotBlank() && password2.isNotBlank()

    val configHint: String
        get() = "Оплата не настроена: задайте ProPayment.merchantLogin, ProPayment.password1 и " +
            "ProPayment.password2 (логин магазина и пароли №1 и №2 из технических настроек " +
            "магазина в личном кабинете Robokassa), см. README."

    // Robokassa wants a positive InvId, unique within the shop; a random one avoids clashes
    // between devices without a server of our own.
    fun nextInvoiceId(): Int = Random.nextInt(1, Int.MAX_VALUE)
}

// Robokassa's signatures are MD5 of the ':'-joined fields, as lowercase hex.
internal fun md5Hex(vararg parts: Any): String =
    MessageDigest.getInstance("MD5")
        .digest(parts.joinToString(":").toByteArray())
        .joinToString("") { "%02x".format(it) }
