/*
 * Runs SpotifyFeed.fetch against a local SpotifyStandIn for a playing track, a paused track, an
 * empty queue, a wrong token and an unreachable server.
 */
package dev.quadaren.spotify_overlay.media

import dev.quadaren.spotify_overlay.config.SpotifyOverlayConfig
import java.io.File
import java.net.ServerSocket
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import stubs.SpotifyStandIn

class SpotifyFeedTest {
    @TempDir
    lateinit var dir: File

    private fun fetch(queue: File, token: String = "token"): Media? {
        val spotify = SpotifyStandIn(queue, "token")
        try {
            return SpotifyFeed.fetch(SpotifyOverlayConfig().also { it.apiUrl = spotify.url; it.token = token })
        } finally {
            spotify.stop()
        }
    }

    @Test
    fun `maps what the Web API answers`() {
        val playing = fetch(writeQueue(dir, 185_000))!!
        assertEquals("Test Song", playing.title)
        assertEquals("Ann, Bo", playing.artist)
        assertTrue(playing.imageUrl!!.endsWith("/covers/0"))
        assertEquals(185, playing.duration)
        assertTrue(playing.position!! in 0.0..2.0)
        assertEquals(false, playing.isStopped)

        assertTrue(fetch(writeQueue(dir, 185_000, paused = true))!!.isStopped)
        assertNull(fetch(writeQueue(dir, 185_000, tracks = 0)))

        val unauthorized = fetch(writeQueue(dir, 185_000), token = "wrong")!!
        assertTrue(unauthorized.isError)
        assertEquals("Invalid access token", unauthorized.error)

        // The socket is closed at once, so nothing listens on this port and fetch returns an error
        // Media from its exception branch.
        val port = ServerSocket(0).use { it.localPort }
        val offline = SpotifyFeed.fetch(SpotifyOverlayConfig().also { it.apiUrl = "http://127.0.0.1:$port" })!!
        assertTrue(offline.isError)
    }
}
