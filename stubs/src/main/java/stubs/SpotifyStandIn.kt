// Stand-in for Spotify's Web API on 127.0.0.1: serves GET /v1/me/player/currently-playing for one
// access token from a queue file, and the queue's cover images. Sign-in is not rebuilt.
// Queue: {"paused": false, "tracks": [{"name", "artists": [..], "duration_ms", "cover": file beside the queue}]}
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import javax.imageio.ImageIO

class SpotifyStandIn(queueFile: File, private val token: String) {
    private val queue = JsonParser.parseString(queueFile.readText()).asJsonObject
    private val tracks = queue["tracks"].asJsonArray.map { it.asJsonObject }
    private val covers = tracks.map { File(queueFile.absoluteFile.parentFile, it["cover"].asString) }
    private val coverWidths = covers.map { ImageIO.read(it).width }
    private val started = System.currentTimeMillis()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/v1/me/player/currently-playing") { exchange ->
            if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $token") {
                val error = JsonObject().apply { addProperty("status", 401); addProperty("message", "Invalid access token") }
                respond(exchange, 401, JsonObject().apply { add("error", error) }.toString().toByteArray())
            } else {
                val playing = playing()
                if (playing == null) respond(exchange, 204, null) else respond(exchange, 200, playing.toString().toByteArray())
            }
        }
        server.createContext("/covers/") { exchange ->
            respond(exchange, 200, covers[exchange.requestURI.path.substringAfterLast('/').toInt()].readBytes())
        }
        server.start()
    }

    /** The track the clock has reached, with its progress; null when the queue is over. */
    private fun playing(): JsonObject? {
        val paused = queue["paused"]?.asBoolean ?: false
        // Paused progress is always 0 here, whereas Spotify reports the position where playback
        // was paused.
        var progress = if (paused) 0L else System.currentTimeMillis() - started
        for ((index, track) in tracks.withIndex()) {
            val duration = track["duration_ms"].asLong
            if (progress >= duration) {
                progress -= duration
                continue
            }
            val image = JsonObject().apply {
                addProperty("url", "$url/covers/$index")
                addProperty("width", coverWidths[index])
            }
            val item = JsonObject().apply {
                addProperty("name", track["name"].asString)
                addProperty("duration_ms", duration)
                add("artists", JsonArray().apply {
                    track["artists"].asJsonArray.forEach { name -> add(JsonObject().apply { add("name", name) }) }
                })
                add("album", JsonObject().apply { add("images", JsonArray().apply { add(image) }) })
            }
            return JsonObject().apply {
                addProperty("is_playing", !paused)
                addProperty("progress_ms", progress)
                add("item", item)
            }
        }
        return null
    }

    private fun respond(exchange: HttpExchange, status: Int, body: ByteArray?) {
        exchange.sendResponseHeaders(status, body?.size?.toLong() ?: -1)
        exchange.responseBody.use { if (body != null) it.write(body) }
    }

    fun stop() = server.stop(0)
}
