/*
 * Tests marquee scrolling per key, corner rounding per flag, and fillDouble with reversed corners.
 */
package dev.quadaren.spotify_overlay.utils

import java.awt.Color
import java.awt.image.BufferedImage
import net.minecraft.class_1921
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UtilsTest {
    @Test
    fun `marquee scrolls long text per key and restarts on new text`() {
        assertEquals("Short", MarqueeManager.getMarqueeText("fits", "Short", 10))
        val text = "A title far too long"
        assertEquals("A title fa", MarqueeManager.getMarqueeText("title", text, 10))
        // At 300 ms per step, 700 ms gives offset 2, and the test accepts 1 to 3 to allow for
        // timing.
        Thread.sleep(700)
        val scrolled = MarqueeManager.getMarqueeText("title", text, 10)
        assertTrue((1..3).any { scrolled == "$text   ".substring(it, it + 10) }, scrolled)
        // Another key keeps its own start time, so it begins at offset 0.
        assertEquals("A title fa", MarqueeManager.getMarqueeText("artist", text, 10))
        // New text under the same key restarts its scroll.
        assertEquals("Another ti", MarqueeManager.getMarqueeText("title", "Another title too long", 10))
    }

    @Test
    fun `cover corners are rounded per flag`() {
        val image = BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply { color = Color.RED; fillRect(0, 0, 20, 20) }
        val corners = listOf(0 to 0, 19 to 0, 0 to 19, 19 to 19)
        fun alphas(radius: Int, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean) =
            ImageHandler.roundCorners(image, radius, topRight, bottomLeft, bottomRight)
                .let { rounded -> corners.map { (x, y) -> rounded.getRGB(x, y) ushr 24 } }

        // The top-left corner is always rounded: at (0, 0) with radius 5, dx = dy = -4.5 and 40.5
        // > 25, so the pixel turns transparent.
        assertEquals(listOf(0, 255, 255, 255), alphas(5, false, false, false))
        assertEquals(listOf(0, 0, 255, 255), alphas(5, true, false, false))
        assertEquals(listOf(0, 255, 0, 255), alphas(5, false, true, false))
        assertEquals(listOf(0, 255, 255, 0), alphas(5, false, false, true))
        // Radius 0 leaves no pixel in any corner region.
        assertEquals(listOf(255, 255, 255, 255), alphas(0, true, true, true))
        // At (1, 1), dx = dy = -3.5 and 24.5 < 25, so the pixel stays.
        assertEquals(255, ImageHandler.roundCorners(image, 5, true, true, true).getRGB(1, 1) ushr 24)
    }

    @Test
    fun `fillDouble fills between reversed corners`() {
        val context = class_332(BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB))
        fillDouble(context, class_1921.method_51784(), 6.0, 7.0, 2.0, 3.0, 0.0, Color.RED.rgb)
        val filled = (0 until 10).flatMap { x -> (0 until 10).map { y -> x to y } }
            .filter { (x, y) -> context.image.getRGB(x, y) == Color.RED.rgb }
        // The unit square, moved to (2, 3) and scaled by 4, covers x 2 to 5 and y 3 to 6, listed
        // in the same x-major order as above.
        assertEquals((2 until 6).flatMap { x -> (3 until 7).map { y -> x to y } }, filled)
    }
}
