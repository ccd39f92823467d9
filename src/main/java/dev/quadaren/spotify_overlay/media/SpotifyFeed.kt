/*
 * Polls Spotify's currently-playing endpoint on a daemon thread and hands each result to the
 * render thread through the client's executor. fetch turns status 200 into a Media via toMedia,
 * 204 into null, any other status into an error Media with Spotify's message or "HTTP <code>", and
 * any exception into an error Media. The config is read again on each poll, so a new token or
 * apiUrl applies to the next request.
 */
package dev.quadaren.spotify_overlay.media

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dev.quadaren.spotify_overlay.SpotifyOverlay
import dev.quadaren.spotify_overlay.config.SpotifyOverlayConfig

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.concurrent.thread

import net.minecraft.class_310

/** Asks Spotify once a second what it plays and hands the answer to the render thread. */
object SpotifyFeed {
    private val client = HttpClient.newHttpClient()

    fun start() = thread(isDaemon = true, name = "spotify-overlay feed") {
        while (true) {
            val media = fetch(SpotifyOverlay.config)
            class_310.method_1551().execute { SpotifyOverlay.currentMedia = media }
            // The pause comes after the request, so polls are one second plus the request time
            // apart.
            Thread.sleep(1000)
        }
    }

    /** The track playing now, null when nothing is playing, or a media with the error. */
    fun fetch(config: SpotifyOverlayConfig): Media? = try {
        val request = HttpRequest.newBuilder(URI("${config.apiUrl}/v1/me/player/currently-playing"))
            .header("Authorization", "Bearer ${config.token}").build()
        val response = client.send(request, HttpResponse.BodyHandlers.ofString())
        when (response.statusCode()) {
            200 -> toMedia(JsonParser.parseString(response.body()).asJsonObject)
            204 -> null
            else -> Media(
                isError = true,
                error = runCatching { JsonParser.parseString(response.body()).asJsonObject["error"].asJsonObject["message"].asString }
                    .getOrElse { "HTTP ${response.statusCode()}" }
            )
        }
    } catch (e: Exception) {
        // Connection failures and missing or mistyped JSON fields in toMedia end up here, and the
        // message may be null.
        Media(isError = true, error = e.message)
    }

    private fun toMedia(playing: JsonObject): Media? {
        // A missing or JSON-null item is treated like status 204, as nothing to show.
        val item = playing["item"]?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        // The corner radii in the components are sized for a cover about 300 pixels wide.
        val image = item["album"].asJsonObject["images"].asJsonArray.map { it.asJsonObject }
            .minByOrNull { Math.abs(it["width"].asInt - 300) }
        // Duration is truncated and position kept fractional, so 185999 ms gives 185 and 2500 ms
        // gives 2.5.
        return Media(
            title = item["name"].asString,
            artist = item["artists"].asJsonArray.joinToString(", ") { it.asJsonObject["name"].asString },
            imageUrl = image?.get("url")?.asString,
            duration = item["duration_ms"].asInt / 1000,
            position = playing["progress_ms"].asLong / 1000.0,
            isStopped = !playing["is_playing"].asBoolean
        )
    }
}
