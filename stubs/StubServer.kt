// Stand-in for the app's PHP backend, which can't be had here. A small HTTP server on loopback that
// serves the four endpoints of data/ApiService.kt under /api/ from the customers and racks in
// stubs/data.json: it checks logins, issues and checks tokens, lists a PLZ's open racks and records
// Freimeldungen in memory. Tests and the README's start command run it and point the app at it.
package de.seltavel.kundenapp.stubs

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class StubServer(dataFile: File = File("stubs/data.json")) {
    private val moshi = Moshi.Builder().build()
    private val mapJson = moshi.adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
    private val anyJson = moshi.adapter(Any::class.java)
    private val data = mapJson.fromJson(dataFile.readText())!!
    private val customers = records("customers")
    private val racks = records("racks")
    private val tokens = ConcurrentHashMap<String, Map<String, Any?>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The recorded Freimeldungen, the request body by nr_vm. */
    val freimeldungen = ConcurrentHashMap<Any, Map<String, Any?>>()

    val baseUrl get() = "http://127.0.0.1:${server.address.port}/api/"

    init {
        route("auth/login.php") { _, body ->
            val customer = customers.firstOrNull { it["email"] == body["email"] && it["password"] == body["password"] }
            if (customer == null) mapOf("ok" to false)
            else mapOf("ok" to true, "token" to UUID.randomUUID().toString().also { tokens[it] = customer })
        }
        route("auth/me.php") { ex, _ ->
            val customer = customer(ex)
            if (customer == null) mapOf("ok" to false) else mapOf("ok" to true, "nr_kd" to customer["nr_kd"], "plz" to customer["plz"])
        }
        route("k-gestelle.php") { ex, _ ->
            val plz = query(ex)["plz"]
            racks.filter { it["plz_vmalakt"] == plz && !freimeldungen.containsKey(it["nr_vm"]) }
        }
        route("frei.php") { ex, body ->
            val rack = racks.firstOrNull { it["nr_vm"] == body["nr_vm"] }
            val error = when {
                customer(ex) == null -> "Nicht angemeldet"
                rack == null -> "Unbekanntes Gestell"
                rack["plz_vmalakt"] != body["plz"] -> "Gestell steht nicht an dieser PLZ"
                freimeldungen.putIfAbsent(rack["nr_vm"]!!, body) != null -> "Gestell ist bereits freigemeldet"
                else -> null
            }
            if (error == null) mapOf("ok" to true, "message" to "Freimeldung gespeichert") else mapOf("ok" to false, "error" to error)
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun route(path: String, answer: (HttpExchange, Map<String, Any?>) -> Any) = server.createContext("/api/$path") { ex ->
        val text = ex.requestBody.readBytes().decodeToString()
        val out = anyJson.toJson(answer(ex, if (text.isBlank()) emptyMap() else integral(mapJson.fromJson(text)!!))).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }

    private fun customer(ex: HttpExchange) = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }

    private fun query(ex: HttpExchange) = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    @Suppress("UNCHECKED_CAST")
    private fun records(key: String) = (data[key] as List<Map<String, Any?>>).map(::integral)

    // JSON numbers arrive as Double; whole ones are kept as Long so that they go out as integers.
    private fun integral(record: Map<String, Any?>) = record.mapValues { (_, v) -> if (v is Double && v % 1.0 == 0.0) v.toLong() else v }
}
