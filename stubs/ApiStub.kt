// Stand-in for the app's API server, which can't be had here: a small HTTP server on 127.0.0.1 that
// keeps its state in memory, seeded from stubs/api-data.json. The tests and the start run it in their
// own JVM; start() points the app's API setting (the "talnotec.api.url" system property) at it.
package com.talnotec.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

class StubUser(val email: String, var password: String, val resetCode: String, val userHash: String,
               val firstName: String, val lastName: String, val username: String, val roleId: Int, val avatarUrl: String?) {
    fun profile() = mapOf("firstName" to firstName, "lastName" to lastName, "username" to username,
        "roleId" to roleId, "avatarUrl" to avatarUrl)
}

class StubNotification(val id: Int, val text: String, val videoId: String?, var viewed: Boolean)

class StubData(val users: List<StubUser>, val notifications: MutableList<StubNotification>, val videos: Map<String, String>,
               var streamPath: String?, var viewers: Int)

class StubError(val code: Int, message: String) : Exception(message)

class ApiStub private constructor(val data: StubData) {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val apiKeys = mutableSetOf<String>()
    val pushTokens = mutableListOf<String>()
    val requests = mutableListOf<String>()
    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } catch (e: StubError) {
                send(exchange, e.code, e.message!!.toByteArray(), "text/plain")
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val query = params(exchange.requestURI.rawQuery)
        val form = params(exchange.requestBody.readBytes().decodeToString())
        val segments = path.split('/')
        requests += "${exchange.requestMethod} $path"
        val body: Any = when ("${exchange.requestMethod} ${segments[0]}") {
            "POST auth" -> when (segments.getOrNull(1)) {
                "authorise" -> mapOf("apiKey" to UUID.randomUUID().toString().also { apiKeys += it })
                "login" -> {
                    val user = user(form)
                    if (user.password != form["password"]) throw StubError(401, "Wrong password")
                    mapOf("userHash" to user.userHash, "user" to user.profile())
                }
                "password" -> {
                    val user = user(form)
                    if (user.resetCode != form["code"]) throw StubError(400, "Wrong confirmation code")
                    user.password = form["password"].orEmpty()
                    mapOf("message" to "Password changed")
                }
                else -> throw StubError(404, "Not found")
            }
            "GET live" -> mapOf("streamUrl" to data.streamPath?.let { baseUrl + it }, "viewers" to data.viewers)
            "POST live" -> mapOf("viewers" to ++data.viewers)
            "DELETE live" -> {
                data.viewers = maxOf(0, data.viewers - 1)
                mapOf("viewers" to data.viewers)
            }
            "GET users" -> mapOf("data" to data.users.filter { it.username.startsWith(query["prefix"].orEmpty(), true) }.map { it.profile() })
            "GET notifications" -> notifications(query["lastId"]?.toIntOrNull() ?: 0, query["direction"])
            "POST notifications" -> {
                val notification = data.notifications.find { it.id.toString() == segments.getOrNull(1) }
                    ?: throw StubError(404, "Unknown notification")
                notification.viewed = true
                mapOf("id" to notification.id)
            }
            "GET videos" -> mapOf("url" to baseUrl + (data.videos[segments.getOrNull(1)] ?: throw StubError(404, "Unknown video")))
            "POST push" -> mapOf("registered" to (form["token"] ?: throw StubError(400, "No token")).also { pushTokens += it })
            "GET media" -> return send(exchange, 200, wav(), "audio/wav")
            "GET images" -> return send(exchange, 200, File("src/main/res/drawable/new_user_image_for_comments.png").readBytes(), "image/png")
            else -> throw StubError(404, "Not found")
        }
        send(exchange, 200, gson.toJson(body).toByteArray(), "application/json")
    }

    /** The user of the form's email, once its api key is checked. */
    private fun user(form: Map<String, String>): StubUser {
        if (form["apiKey"] !in apiKeys) throw StubError(403, "Invalid api key")
        return data.users.find { it.email == form["email"] } ?: throw StubError(404, "Unknown email")
    }

    /** A page of PAGE_SIZE, newest first: "newer" than lastId, else older than lastId (0: from the newest). */
    private fun notifications(lastId: Int, direction: String?): Map<String, Any> {
        val page = data.notifications.filter {
            if (direction == "newer") it.id > lastId else lastId == 0 || it.id < lastId
        }.sortedByDescending { it.id }.take(PAGE_SIZE)
        return mapOf("data" to page, "unviewed" to data.notifications.count { !it.viewed })
    }

    private fun params(encoded: String?): Map<String, String> = encoded.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Half a second of silence: 8 kHz mono 16-bit PCM. */
    private fun wav(): ByteArray {
        val samples = 4000
        return ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2).array()
    }

    companion object {
        private const val PAGE_SIZE = 10

        fun start(): ApiStub {
            val stub = ApiStub(Gson().fromJson(File("stubs/api-data.json").readText(), StubData::class.java))
            System.setProperty("talnotec.api.url", stub.baseUrl)
            return stub
        }
    }
}
