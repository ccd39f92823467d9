package dev.quadaren.spotify_overlay.media

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Writes a queue of one track, "Test Song" by Ann and Bo, with a solid magenta 300x300 cover, for the Spotify stand-in. */
fun writeQueue(dir: File, durationMs: Long, paused: Boolean = false, tracks: Int = 1): File {
    // 300 wide, so it is the width the feed prefers. The image is RGB, with no alpha.
    val cover = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
    cover.createGraphics().apply { color = Color.MAGENTA; fillRect(0, 0, 300, 300) }
    ImageIO.write(cover, "png", File(dir, "cover.png"))
    val track = """{"name": "Test Song", "artists": ["Ann", "Bo"], "duration_ms": $durationMs, "cover": "cover.png"}"""
    return File(dir, "queue.json").apply { writeText("""{"paused": $paused, "tracks": [${List(tracks) { track }.joinToString()}]}""") }
}
