/*
 * Checks that load writes the defaults when the file is missing and reads a file that is present.
 */
package dev.quadaren.spotify_overlay.config

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SpotifyOverlayConfigTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `a missing file is written with the defaults and a present one is read`() {
        val file = File(dir, "config/spotify-overlay.json")
        // The config folder does not exist yet, so load must create it before writing.
        val defaults = SpotifyOverlayConfig.load(file)
        assertTrue(file.readText().contains("\"apiUrl\": \"https://api.spotify.com\""))
        assertEquals(HUD_TYPE.DEFAULT, defaults.hudType)
        assertEquals(0x1DB954, defaults.color)

        file.writeText("""{"hudType": "BIG_COVER", "scale": 1.0, "enableMarquee": false, "token": "abc"}""")
        val read = SpotifyOverlayConfig.load(file)
        assertEquals(HUD_TYPE.BIG_COVER, read.hudType)
        assertEquals(1.0f, read.scale)
        assertEquals(false, read.enableMarquee)
        assertEquals("abc", read.token)
        // cornerRadius is absent from the JSON, so it keeps the value set by the no-argument
        // constructor that Gson runs.
        assertEquals(2, read.cornerRadius)
    }
}
