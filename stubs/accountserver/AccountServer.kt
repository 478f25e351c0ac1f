// Stand-in for the account server and its SMS gateway, which can't be had here: data in memory,
// each SMS code printed on the console.
package accountserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

object AccountServer {
    /** Password by phone; none until a reset. */
    private val passwords = ConcurrentHashMap<String, String>()

    /** The last code sent, by "type:phone"; type is "login" or "reset". */
    val codes = ConcurrentHashMap<String, String>()
    private var server: HttpServer? = null

    @Synchronized
    fun start(port: Int) {
        server = server ?: HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            createContext("/") { exchange ->
                val form = exchange.requestBody.reader().readText().split('&').associate {
                    val (key, value) = it.split('=').map { part -> URLDecoder.decode(part, "UTF-8") }
                    key to value
                }
                val body = Gson().toJson(answer(exchange.requestURI.path, form)).toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    private fun answer(path: String, form: Map<String, String>): Map<String, Any?> {
        val phone = form["phone"].orEmpty()
        val codeIsRight = { type: String -> codes.remove("$type:$phone", form["code"].orEmpty()) }
        return when {
            path == "/sms/send" -> {
                val code = "%06d".format((0..999_999).random())
                codes["${form["type"]}:$phone"] = code
                println("SMS to $phone: your code is $code")
                ok(null)
            }
            path == "/login/code" && codeIsRight("login") -> ok(user(phone))
            path == "/login/pwd" -> if (passwords[phone]?.equals(form["password"]) == true) ok(user(phone))
                else mapOf("code" to 1, "msg" to "Wrong phone number or password")
            path == "/password/reset" && codeIsRight("reset") -> {
                passwords[phone] = form["password"].orEmpty()
                ok(user(phone))
            }
            else -> mapOf("code" to 1, "msg" to "Wrong or expired code")
        }
    }

    private fun user(phone: String) = mapOf("phoneNumber" to phone, "hasPassword" to passwords.containsKey(phone))

    private fun ok(data: Any?) = mapOf("code" to 0, "msg" to "OK", "data" to data)
}
