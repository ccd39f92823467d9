/*
 * Draws a Spotify-style now-playing HUD as an owo-ui horizontal flow layout. Each frame, draw()
 * reads the shared SpotifyOverlay config and currentMedia and derives a box size from the scale
 * and HUD type. It lays out a cover image, a title and an artist line inside that box, then adds a
 * progress bar with elapsed and total times. Cover images are cached across frames in
 * SpotifyOverlay.lastDownloadedImage and lastDownloadedImageUrl. Long text either scrolls through
 * MarqueeManager or is cut off with an ellipsis.
 */
package dev.quadaren.spotify_overlay.components

import dev.quadaren.spotify_overlay.SpotifyOverlay
import dev.quadaren.spotify_overlay.config.HUD_TYPE
import dev.quadaren.spotify_overlay.utils.fillDouble
import dev.quadaren.spotify_overlay.utils.ImageHandler
import dev.quadaren.spotify_overlay.utils.MarqueeManager

import io.wispforest.owo.ui.container.FlowLayout
import io.wispforest.owo.ui.core.OwoUIDrawContext
import io.wispforest.owo.ui.core.Sizing

import java.awt.Color

import net.minecraft.class_1921
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.silkmc.silk.core.text.literalText

/**
 * A flow layout whose draw override paints the overlay on top of whatever its children draw.
 */
class SpotifyOverlayComponent(
    horizontalSizing: Sizing = Sizing.content(),
    verticalSizing: Sizing = Sizing.content()
) : FlowLayout(
    horizontalSizing,
    verticalSizing,
    FlowLayout.Algorithm.HORIZONTAL
) {
    /**
     * Recomputes every position from the config on each call, so scale or HUD type changes apply
     * on the next frame.
     */
    override fun draw(
        context: OwoUIDrawContext,
        mouseX: Int,
        mouseY: Int,
        partialTicks: Float,
        delta: Float
    ) {
        super.draw(context, mouseX, mouseY, partialTicks, delta)
        val textRenderer: class_327 = class_310.method_1551().field_1772
        // The stored scale is offset by one, so a config value of 0 renders at base size (scale
        // 1).
        val scale = SpotifyOverlay.config.scale + 1f
        val hudType = SpotifyOverlay.config.hudType

        // Different dimensions for different HUD types
        val h = scale * when (hudType) {
            HUD_TYPE.DEFAULT -> 35
            HUD_TYPE.MEDIUM_COVER -> 35
            HUD_TYPE.BIG_COVER -> 105
        }
        val w = scale * when (hudType) {
            HUD_TYPE.DEFAULT -> 125
            HUD_TYPE.MEDIUM_COVER -> 125
            HUD_TYPE.BIG_COVER -> 85
        }
        val x: Double = this.x.toDouble()
        val y: Double = this.y.toDouble()
        // The box from (x, y) to (x + w, y + h) is coloured black with alpha 150.
        if (SpotifyOverlay.config.showBackground) {
            context.method_25294(x.toInt(), y.toInt(), (x + w).toInt(), (y + h).toInt(), Color(0, 0, 0, 150).rgb)
        }

        val hasCover = SpotifyOverlay.currentMedia?.imageUrl != null
        // BIG_COVER never shows a timeline, so its zeroed timeline coordinates below are never
        // used.
        val hasTimeline =
            hudType != HUD_TYPE.BIG_COVER && SpotifyOverlay.currentMedia?.duration != null && SpotifyOverlay.currentMedia?.position != null
        val offset = 3.0 * scale
        
        // Calculate positions based on HUD type
        val imageX = when (hudType) {
            HUD_TYPE.DEFAULT -> x + offset
            HUD_TYPE.MEDIUM_COVER -> x + 0
            HUD_TYPE.BIG_COVER -> x + 0
        }.toInt()
        
        val imageY = when (hudType) {
            HUD_TYPE.DEFAULT -> y + offset
            HUD_TYPE.MEDIUM_COVER -> y + 0
            HUD_TYPE.BIG_COVER -> y + 0
        }.toInt()
        
        // DEFAULT insets the cover by offset on every side: at scale 1 that is 35 - 2*3 = 29.
        // BIG_COVER makes the cover as wide as the box.
        val imageSize = when (hudType) {
            HUD_TYPE.DEFAULT -> h - 2 * offset
            HUD_TYPE.MEDIUM_COVER -> h
            HUD_TYPE.BIG_COVER -> w
        }.toInt()
        
        val textX = when (hudType) {
            // With a cover at scale 1, the text starts at x + 3 + 29 + 3 = x + 35. Without a cover
            // it starts at imageX.
            HUD_TYPE.DEFAULT -> imageX + (if (hasCover) (imageSize + offset).toInt() else 0)
            HUD_TYPE.MEDIUM_COVER -> imageX + (if (hasCover) (imageSize + offset).toInt() else 0)
            HUD_TYPE.BIG_COVER -> imageX + offset
        }.toFloat()
        
        val textY = when (hudType) {
            HUD_TYPE.DEFAULT -> imageY + 2 * scale
            HUD_TYPE.MEDIUM_COVER -> imageY + 3 * scale
            // BIG_COVER places the title under the square cover, 3 scaled pixels below it.
            HUD_TYPE.BIG_COVER -> imageY + imageSize + 3 * scale
        }
        
        val songFontScale = when (hudType) {
            HUD_TYPE.DEFAULT -> 0.85f
            HUD_TYPE.MEDIUM_COVER -> 0.75f
            HUD_TYPE.BIG_COVER -> 0.9f
        } * scale
        
        val songMaxLength = when (hudType) {
            HUD_TYPE.DEFAULT -> 18
            HUD_TYPE.MEDIUM_COVER -> 20
            HUD_TYPE.BIG_COVER -> 16
        }
        
        val artistTextX = textX
        // The artist line sits 7 scaled pixels plus 2 fixed pixels below the title.
        val artistTextY = textY + (7 * scale) + 2
        
        val artistFontScale = when (hudType) {
            HUD_TYPE.DEFAULT -> 0.55f
            HUD_TYPE.MEDIUM_COVER -> 0.55f
            HUD_TYPE.BIG_COVER -> 0.6f
        } * scale
        
        val artistMaxLength = when (hudType) {
            HUD_TYPE.DEFAULT -> 25
            HUD_TYPE.MEDIUM_COVER -> 25
            HUD_TYPE.BIG_COVER -> 20
        }
        
        val timeLineThickness = scale * when (hudType) {
            HUD_TYPE.DEFAULT -> 1.0
            HUD_TYPE.MEDIUM_COVER -> 1.0
            HUD_TYPE.BIG_COVER -> 0.0
        }
        
        val timeLineX0 = when (hudType) {
            HUD_TYPE.DEFAULT -> textX.toDouble()
            HUD_TYPE.MEDIUM_COVER -> textX.toDouble()
            HUD_TYPE.BIG_COVER -> 0.0
        }
        
        // Y0 lies timeLineThickness below Y1, so the bar spans one scaled pixel: at scale 1 it
        // runs from y + 24 down to y + 25.
        val timeLineY0 = when (hudType) {
            HUD_TYPE.DEFAULT -> y + h - 11 * scale + timeLineThickness
            HUD_TYPE.MEDIUM_COVER -> y + h - 11 * scale + timeLineThickness
            HUD_TYPE.BIG_COVER -> 0.0
        }
        
        val timeLineX1 = when (hudType) {
            HUD_TYPE.DEFAULT -> x + w - offset
            HUD_TYPE.MEDIUM_COVER -> x + w - offset
            HUD_TYPE.BIG_COVER -> 0.0
        }
        
        val timeLineY1 = when (hudType) {
            HUD_TYPE.DEFAULT -> y + h - 11 * scale
            HUD_TYPE.MEDIUM_COVER -> y + h - 11 * scale
            HUD_TYPE.BIG_COVER -> 0.0
        }
        
        val handleSize = when (hudType) {
            HUD_TYPE.DEFAULT -> 4.0 * scale
            HUD_TYPE.MEDIUM_COVER -> 4.0 * scale
            HUD_TYPE.BIG_COVER -> 0.0
        }
        
        if (hasCover) {
            // Reuses the cached image when the URL matches. The cache is keyed on URL alone.
            val image = if (SpotifyOverlay.lastDownloadedImageUrl == SpotifyOverlay.currentMedia?.imageUrl!!) {
                SpotifyOverlay.lastDownloadedImage
            } else {
                val radius = SpotifyOverlay.config.cornerRadius
                ImageHandler.downloadImage(
                    SpotifyOverlay.currentMedia?.imageUrl!!,
                    cornerRadius = if (radius > 1) ((radius * 7.5) - if (hudType == HUD_TYPE.BIG_COVER) radius * 4.5 else 0.0).toInt() else 0,
                    roundTopRight = hudType != HUD_TYPE.MEDIUM_COVER,
                    roundBottomLeft = hudType != HUD_TYPE.BIG_COVER,
                    roundBottomRight = hudType == HUD_TYPE.DEFAULT
                )
            }
            // An EMPTY result is not cached, so the next frame calls downloadImage again for the
            // same URL.
            if (image != ImageHandler.EMPTY) {
                SpotifyOverlay.lastDownloadedImage = image
                SpotifyOverlay.lastDownloadedImageUrl = SpotifyOverlay.currentMedia?.imageUrl
            }

            ImageHandler.drawImage(
                context,
                image!!,
                imageX,
                imageY,
                imageSize,
                imageSize
            )
        }
        
        // The error message is drawn at the box's top-left corner at 0.75 scale, in addition to
        // the title.
        if (SpotifyOverlay.currentMedia?.isError == true) {
            val errorText =
                literalText("Error: " + (SpotifyOverlay.currentMedia?.error ?: "Unknown error")) {}
            context.drawText(
                errorText, x.toFloat(), y.toFloat(), 0.75f, Color.RED.rgb
            )
        }
        // A missing media object falls back to the translated "no song playing" key.
        val title = SpotifyOverlay.currentMedia?.title ?: class_2561.method_43471("spotify-overlay.no_song_playing").string
        val artist = SpotifyOverlay.currentMedia?.artist ?: ""
        
        // Generate display text (with marquee if enabled)
        val displayTitle = if (SpotifyOverlay.config.enableMarquee) {
            // Title and artist are passed under separate keys with their own length limits.
            MarqueeManager.getMarqueeText("title", title, songMaxLength)
        } else {
            if (title.length > songMaxLength) {
                // The result stays exactly songMaxLength long: for DEFAULT, a 25-character title
                // becomes 15 characters plus "..." = 18.
                title.take(songMaxLength - 3) + "..."
            } else {
                title
            }
        }
        
        val titleText = literalText(displayTitle) {}
        // An error takes precedence over the stopped state when choosing red or yellow.
        val color = when {
            SpotifyOverlay.currentMedia?.isError == true -> Color.RED.rgb
            SpotifyOverlay.currentMedia?.isStopped == true -> Color.YELLOW.rgb
            else -> Color.WHITE.rgb
        }
        context.drawText(
            titleText,
            textX,
            textY,
            songFontScale,
            color
        )
        
        if (artist.isNotEmpty()) {
            // The name is limited to artistMaxLength - 3 so that the "by " prefix fits within
            // artistMaxLength.
            val displayArtist = if (SpotifyOverlay.config.enableMarquee) {
                "by " + MarqueeManager.getMarqueeText("artist", artist, artistMaxLength - 3)
            } else {
                // For DEFAULT, a name longer than 22 characters keeps 19 characters plus "...",
                // which gives 25 characters with the prefix.
                if (artist.length > artistMaxLength - 3) {
                    "by " + artist.take(artistMaxLength - 3 - 3) + "..."
                } else {
                    "by $artist"
                }
            }
            
            val artistText = literalText(displayArtist) {}
            context.drawText(
                artistText,
                artistTextX,
                artistTextY,
                artistFontScale,
                Color.WHITE.rgb
            )
        }
        // Nothing below is drawn for BIG_COVER, or when duration or position is missing.
        if (!hasTimeline) return

        val layer: class_1921 = class_1921.method_51784()

        // Draws the full-length gray track first, so the coloured progress fill drawn next covers
        // its left part.
        fillDouble(
            context, layer,
            timeLineX0, timeLineY0,
            timeLineX1, timeLineY1, 0.0,
            Color.GRAY.rgb
        )

        // Returns position / duration clamped to 0..1, or 0 when duration is zero or missing. For
        // example, 30 of 120 gives 0.25, so the fill reaches a quarter of the way from X0 to X1.
        val progress: () -> Double = {
            val current = SpotifyOverlay.currentMedia?.position
            val max = SpotifyOverlay.currentMedia?.duration

            if (current != null && max != null && max > 0) (current / max).coerceIn(0.0, 1.0) else 0.0
        }
        fillDouble(
            context, layer,
            timeLineX0, timeLineY0,
            timeLineX0 + (timeLineX1 - timeLineX0) * progress(), timeLineY1, 0.0,
            Color(SpotifyOverlay.config.color).rgb
        )

        // Draws a square knob handleSize wide, centred on the progress point and on the bar's
        // vertical middle.
        fillDouble(
            context, layer,
            timeLineX0 + (timeLineX1 - timeLineX0) * progress() - handleSize / 2 + timeLineThickness / 2, timeLineY0 - (handleSize / 2),
            timeLineX0 + (timeLineX1 - timeLineX0) * progress() + handleSize / 2 - timeLineThickness / 2, timeLineY1 + (handleSize / 2), 0.0,
            Color(SpotifyOverlay.config.color).rgb
        )

        // Position is truncated to whole seconds. For example, 125.7 becomes 125, which formats as
        // "02:05".
        val seconds = SpotifyOverlay.currentMedia?.position?.toInt() ?: 0
        val maxSeconds = SpotifyOverlay.currentMedia?.duration ?: 0

        val time = if (seconds > 0) "%02d:%02d".format(seconds / 60, seconds % 60) else "00:00"
        val maxTime = if (maxSeconds > 0) "%02d:%02d".format(maxSeconds / 60, maxSeconds % 60) else "00:00"

        // Elapsed time is drawn left-aligned under the bar, offset pixels below it.
        context.drawText(
            literalText(time) {},
            timeLineX0.toFloat(),
            (timeLineY0 + offset).toFloat(),
            0.5f * scale,
            Color.WHITE.rgb
        )
        context.drawText(
            literalText(maxTime) {},
            (timeLineX1 - textRenderer.method_1727(maxTime) * scale / 2).toFloat(),
            (timeLineY0 + offset).toFloat(),
            0.5f * scale,
            Color.WHITE.rgb
        )
    }
}
