// Stand-in for the account server and its SMS gateway, which can't be had here: a small HTTP server on
// this machine that keeps accounts and codes in memory and prints each SMS code on its console.
package accountserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

object AccountServer {
    /** Password by phone; an account made by a code login has none until a reset. */
    private val passwords = ConcurrentHashMap<String, String>()

    /** The last code sent, by "type:phone", where type is "login" or "reset". */
    val codes = ConcurrentHashMap<String, String>()

    private val random = SecureRandom()
    private var server: HttpServer? = null

    /** Starts listening on [port] of this machine, once. */
    @Synchronized
    fun start(port: Int) {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange ->
                val form = exchange.requestBody.readBytes().decodeToString().split('&')
                    .map { it.split('=', limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") } }
                    .filter { it.size == 2 }
                    .associate { it[0] to it[1] }
                val body = Gson().toJson(answer(exchange.requestURI.path, form)).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    private fun answer(path: String, form: Map<String, String>): Map<String, Any?> {
        val phone = form["phone"].orEmpty()
        val codeIsRight = { type: String -> codes.remove("$type:$phone", form["code"].orEmpty()) }
        return when (path) {
            "/sms/send" -> {
                val code = "%06d".format(random.nextInt(1_000_000))
                codes["${form["type"]}:$phone"] = code
                println("SMS to $phone: your code is $code")
                ok(null)
            }
            "/login/code" -> if (codeIsRight("login")) ok(user(phone)) else failure("Wrong or expired code")
            "/login/pwd" ->
                if (passwords[phone]?.equals(form["password"]) == true) ok(user(phone))
                else failure("Wrong phone number or password")
            "/password/reset" -> if (codeIsRight("reset")) {
                passwords[phone] = form["password"].orEmpty()
                ok(user(phone))
            } else failure("Wrong or expired code")
            else -> failure("Unknown request $path")
        }
    }

    private fun user(phone: String) = mapOf("phoneNumber" to phone, "hasPassword" to passwords.containsKey(phone))

    private fun ok(data: Any?) = mapOf("code" to 0, "msg" to "OK", "data" to data)

    private fun failure(message: String) = mapOf("code" to 1, "msg" to message)
}
