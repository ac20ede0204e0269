// Stand-in for Robokassa's payment service, which is not rebuilt here: a plain local HTTP server for
// the tests and the start. It serves the payment page (records an invoice once the page is opened
// with a valid signature) and the payment state interface OpStateExt. Nothing is ever paid here
// unless the caller's own markPaid() says so.
package robokassa.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

object RobokassaStandIn {
    const val PAYMENT_PAGE_PATH = "/Merchant/Index.aspx"
    const val STATUS_PATH = "/Merchant/WebService/Service.asmx/OpStateExt"

    private const val STATE_NOT_PAID = 5
    private const val STATE_PAID = 100

    private var server: HttpServer? = null
    private var login = ""
    private var password1 = ""
    private var password2 = ""

    // InvId -> Robokassa's State/Code; an invoice appears once its payment page was opened.
    private val states = ConcurrentHashMap<Int, Int>()

    /** Starts on 127.0.0.1 on a free port and returns the base address, e.g. http://127.0.0.1:40123. */
    fun start(login: String, password1: String, password2: String): String {
        stop()
        this.login = login
        this.password1 = password1
        this.password2 = password2
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext(PAYMENT_PAGE_PATH, ::paymentPage)
        http.createContext(STATUS_PATH, ::operationState)
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}"
    }

    /** The customer paid the invoice. */
    fun markPaid(invoiceId: Int) {
        states[invoiceId] = STATE_PAID
    }

    fun stop() {
        server?.stop(0)
        server = null
        states.clear()
    }

    private fun paymentPage(exchange: HttpExchange) {
        val query = queryOf(exchange)
        val invoiceId = query["InvId"]?.toIntOrNull()
        // Only login, OutSum, InvId and password 1 enter this signature, while Robokassa also
        // appends any Shp_ parameters, so a page link carrying them gets 400 here.
        val expected = md5Hex(login, query["OutSum"], query["InvId"], password1)
        if (query["MerchantLogin"] != login || invoiceId == null ||
            !expected.equals(query["SignatureValue"], ignoreCase = true)
        ) {
            reply(exchange, 400, "text/plain", "Неверные параметры или подпись платежа")
            return
        }
        states.putIfAbsent(invoiceId, STATE_NOT_PAID)
        reply(exchange, 200, "text/plain", "Счёт $invoiceId на ${query["OutSum"]} руб. ожидает оплаты")
    }

    private fun operationState(exchange: HttpExchange) {
        val query = queryOf(exchange)
        val invoiceId = query["InvoiceID"]?.toIntOrNull()
        val expected = md5Hex(login, query["InvoiceID"], password2)
        val state = invoiceId?.let { states[it] }
        // The reply holds only the Result code and the State code, while Robokassa's OpStateExt
        // response also carries state dates and an Info block with payment details.
        val body = when {
            query["MerchantLogin"] != login -> result(2)
            !expected.equals(query["Signature"], ignoreCase = true) -> result(1)
            state == null -> result(3)
            else -> result(0) + "<State><Code>$state</Code></State>"
        }
        reply(
            exchange, 200, "text/xml",
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<OperationStateResponse xmlns=\"http://merchant.roboxchange.com/WebService/\">" +
                body + "</OperationStateResponse>",
        )
    }

    private fun result(code: Int) = "<Result><Code>$code</Code></Result>"

    private fun queryOf(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun md5Hex(vararg parts: String?): String =
        MessageDigest.getInstance("MD5")
            .digest(parts.joinToString(":").toByteArray())
            .joinToString("") { "%02x".format(it) }

    private fun reply(exchange: HttpExchange, code: Int, type: String, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
