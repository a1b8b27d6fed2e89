// Stand-in for the app's servers (the form server, the file server and the micro API gateway),
// which can't be had here: one small HTTP server on a loopback port. It keeps what the app sends in
// its own store and answers from it. Written from the client code's requests and answers.
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class StandInServer(private val gateway: MicroGateway) {

    /** What the app has sent, per kind ("patients", …) and key. */
    val store = ConcurrentHashMap<String, ConcurrentHashMap<String, Any>>()
    private val gson = Gson()
    private lateinit var http: HttpServer

    init {
        // the scoring tool's patient update: keeps the stData it is sent, by patient id
        gateway.handle("A00013") { json ->
            val stData = gson.fromJson(gson.fromJson(json, JsonObject::class.java)["stData"].asString, JsonObject::class.java)
            kind("patients")[stData["STPatientId"]?.asString ?: stData["uid"].asString] = stData
            "ok"
        }
    }

    fun kind(name: String): ConcurrentHashMap<String, Any> = store.getOrPut(name) { ConcurrentHashMap() }

    /** Starts on the loopback port given (0: any free one) and returns the server's address. */
    fun start(port: Int): String {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/MicroApi/Post") { respond(it, gateway.answer(form(it))) }
        http.executor = Executors.newCachedThreadPool { Thread(it, "stand-in server").apply { isDaemon = true } }
        http.start()
        return "http://127.0.0.1:${http.address.port}"
    }

    fun stop() = http.stop(0)

    private fun form(exchange: HttpExchange): Map<String, String> =
        String(exchange.requestBody.readBytes(), Charsets.UTF_8).split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun respond(exchange: HttpExchange, body: String, type: String = "application/json; charset=utf-8") {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
