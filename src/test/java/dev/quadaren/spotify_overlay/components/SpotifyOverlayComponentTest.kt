package dev.quadaren.spotify_overlay.components

import dev.quadaren.spotify_overlay.SpotifyOverlay
import dev.quadaren.spotify_overlay.media.writeQueue
import java.awt.Color
import java.awt.Rectangle
import java.io.File
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import stubs.HostExample
import stubs.SpotifyStandIn

/** Runs with each part: its own component, booted as the host does, fed by the Spotify stand-in. */
class SpotifyOverlayComponentTest {
    @TempDir
    lateinit var dir: File

    private fun bounds(context: class_332, color: Int): Rectangle {
        // A negative width marks the rectangle as empty, so the first add makes it that pixel. If
        // no pixel matches, the width stays -1.
        val box = Rectangle(0, 0, -1, -1)
        for (x in 0 until context.image.width) for (y in 0 until context.image.height) {
            if (context.image.getRGB(x, y) == color) box.add(Rectangle(x, y, 1, 1))
        }
        return box
    }

    /** Draws frames until [done] holds, for at most 5 seconds, and returns the next one. */
    private fun frameWhen(done: () -> Boolean): class_332 {
        // If the condition never holds, the test carries on with the last frame and its asserts
        // fail.
        val deadline = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < deadline && !done()) {
            HostExample.frame()
            Thread.sleep(50)
        }
        // One more frame, so the state that done saw is what gets drawn.
        return HostExample.frame()
    }

    @Test
    fun `draws the track Spotify plays`() {
        val spotify = SpotifyStandIn(writeQueue(dir, 6_000), "token")
        // This is the relative path load reads by default, under the working directory.
        File("config").mkdirs()
        // Only these two keys are set; every other setting keeps its default.
        File("config/spotify-overlay.json").writeText("""{"apiUrl": "${spotify.url}", "token": "token"}""")
        HostExample.boot()
        val frame = frameWhen {
            // Waiting for 2 of the 6 seconds makes the progress fill at least a third of the bar.
            SpotifyOverlay.lastDownloadedImageUrl != null && (SpotifyOverlay.currentMedia?.position ?: 0.0) >= 2.0
        }
        spotify.stop()

        assertTrue(frame.texts.containsAll(listOf("Test Song", "by Ann, Bo")), frame.texts.toString())
        // Elapsed time, between 2 and 5 seconds into the track.
        assertTrue(frame.texts.any { it.matches(Regex("0?0:0[2-5]")) }, frame.texts.toString())
        // Total time: 6_000 ms shows as 6 seconds.
        assertTrue(frame.texts.any { it.matches(Regex("0?0:06")) }, frame.texts.toString())
        // The progress fill makes the config-coloured part much wider than the square handle.
        val progress = bounds(frame, Color(SpotifyOverlay.config.color).rgb)
        assertTrue(progress.width > 3 * progress.height, progress.toString())
        val cover = bounds(frame, Color.MAGENTA.rgb)
        assertTrue(cover.width > 20, cover.toString())
        assertEquals(Color.MAGENTA.rgb, frame.image.getRGB(cover.centerX.toInt(), cover.centerY.toInt()))
        // The top-left corner is always rounded, so its pixel is not the cover colour.
        assertNotEquals(Color.MAGENTA.rgb, frame.image.getRGB(cover.x, cover.y))

        // A track under a second long has a duration of 0: only the handle is drawn, at the start.
        val short = SpotifyStandIn(writeQueue(dir, 500, paused = true), "token")
        SpotifyOverlay.config.apiUrl = short.url
        val handle = bounds(frameWhen { SpotifyOverlay.currentMedia?.duration == 0 }, Color(SpotifyOverlay.config.color).rgb)
        short.stop()
        // The handle stays small and sits no further right than the start of the earlier progress
        // fill.
        assertTrue(handle.width in 1..2 * handle.height && handle.x < progress.x + handle.width, handle.toString())
    }
}
