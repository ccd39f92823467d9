package dev.quadaren.spotify_overlay.utils

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URI
import java.util.concurrent.CompletableFuture
import javax.imageio.ImageIO

import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332

/** Loads the cover in the background and registers it as a texture on the render thread. */
object ImageHandler {
    /** Never registered: drawing it draws nothing. */
    val EMPTY: class_2960 = class_2960.method_60655("spotify-overlay", "empty")
    /**
     * Every cover uses this one id, so registering a new cover replaces the previous one.
     */
    private val COVER = class_2960.method_60655("spotify-overlay", "cover")

    private var url: String? = null
    private var download: CompletableFuture<ByteArray>? = null

    /**
     * Called each frame until it returns something other than EMPTY. The first call for a URL starts
     * the download; once it is done, the cover is registered under one id, replacing the previous one.
     * The top-left corner is always rounded, the others when their flag is set.
     */
    fun downloadImage(url: String, cornerRadius: Int, roundTopRight: Boolean, roundBottomLeft: Boolean, roundBottomRight: Boolean): class_2960 {
        // A new URL replaces the future. The old download still runs, but its result is never
        // read.
        if (url != this.url) {
            this.url = url
            download = CompletableFuture.supplyAsync {
                // An unreadable image makes ImageIO.read return null, and the !! then fails the
                // future. The same URL is never retried, so EMPTY is returned until the URL
                // changes.
                val image = roundCorners(ImageIO.read(URI(url).toURL())!!, cornerRadius, roundTopRight, roundBottomLeft, roundBottomRight)
                ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
            }.whenComplete { _, error -> if (error != null) Logger.warn("Could not load the cover $url: $error") }
        }
        // Only a finished, successful future is joined, so the render thread never blocks on the
        // download.
        val png = download!!.takeIf { it.isDone && !it.isCompletedExceptionally }?.join() ?: return EMPTY
        // Every call after the download ends registers a fresh texture from the same bytes.
        class_310.method_1551().method_1531().method_4616(COVER, class_1043(class_1011.method_4309(png.inputStream())))
        return COVER
    }

    /** Makes the pixels outside a quarter circle of [radius] transparent at the rounded corners. */
    fun roundCorners(image: BufferedImage, radius: Int, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean): BufferedImage {
        val width = image.width
        val height = image.height
        // The output is ARGB so the cut corners can be transparent even when the source has no
        // alpha.
        val rounded = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        for (y in 0 until height) for (x in 0 until width) {
            // With radius 0 none of these hold, so the image is copied unchanged.
            val left = x < radius
            val top = y < radius
            val right = x >= width - radius
            val bottom = y >= height - radius
            val corner = (left && top) || (right && top && topRight) || (left && bottom && bottomLeft) || (right && bottom && bottomRight)
            // The distance is measured from the pixel centre to the corner circle's centre. For
            // radius 5, pixel (0,0) gives dx = dy = -4.5, and 40.5 > 25, so it is cut. Pixel (1,1)
            // gives 24.5, so it is kept.
            val dx = x + 0.5 - (if (left) radius else width - radius)
            val dy = y + 0.5 - (if (top) radius else height - radius)
            // 0 is fully transparent.
            rounded.setRGB(x, y, if (corner && dx * dx + dy * dy > radius * radius) 0 else image.getRGB(x, y))
        }
        return rounded
    }

    /** Draws the whole texture into the rectangle. */
    fun drawImage(context: class_332, image: class_2960, x: Int, y: Int, width: Int, height: Int) =
        context.method_25290(image, x, y, 0f, 0f, width, height, width, height)
}
