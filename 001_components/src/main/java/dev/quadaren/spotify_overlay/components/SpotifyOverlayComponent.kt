/*
 * Draws a now-playing media HUD inside an owo-ui horizontal FlowLayout, recomputing every
 * rectangle each frame from SpotifyOverlay.config and SpotifyOverlay.currentMedia. The draw
 * override first works out a layout for the active HUD_TYPE (box, cover, text and timeline
 * positions, all multiplied by one shared scale). It then paints the background, cover, error
 * line, title, artist and, last, the progress bar with its time labels. The cover is cached
 * through SpotifyOverlay.lastDownloadedImage and lastDownloadedImageUrl, so drawing both reads and
 * writes that shared state. Long titles and artists are either handed to MarqueeManager under the
 * keys "title" and "artist" or cut with an ellipsis.
 */
package dev.quadaren.spotify_overlay.components

import dev.quadaren.spotify_overlay.SpotifyOverlay
import dev.quadaren.spotify_overlay.config.HUD_TYPE
import dev.quadaren.spotify_overlay.utils.ImageHandler
import dev.quadaren.spotify_overlay.utils.Logger
import dev.quadaren.spotify_overlay.utils.MarqueeManager

import io.wispforest.owo.ui.container.FlowLayout
import io.wispforest.owo.ui.core.OwoUIGraphics
import io.wispforest.owo.ui.core.Sizing

import java.awt.Color

import net.minecraft.class_2561
import net.minecraft.class_310

/**
 * Main overlay UI
 * Renders the HUD with cover, title, artist, and timeline
 */
class SpotifyOverlayComponent(
    horizontalSizing: Sizing = Sizing.content(),
    verticalSizing: Sizing = Sizing.content()
) : FlowLayout(horizontalSizing, verticalSizing, Algorithm.HORIZONTAL) {

    /**
     * Redraws the whole HUD on every frame from SpotifyOverlay.config and currentMedia.
     * Each HUD_TYPE has its own layout numbers, so a new HUD_TYPE needs a branch in every when
     * below.
     */
    override fun draw(context: OwoUIGraphics, mouseX: Int, mouseY: Int, partialTicks: Float, delta: Float) {
        // The container's own drawing runs first, so everything below is painted over it.
        super.draw(context, mouseX, mouseY, partialTicks, delta)
        // Used only at the end to measure the duration label so it can be placed against the right
        // end of the timeline.
        val textRenderer = class_310.method_1551().field_1772



        val activeSettings = SpotifyOverlay.config
        // The configured scale is offset by 0.5, so a config value of 0.5 gives scale 1.0; at that
        // scale the DEFAULT box is 125 by 35 and BIG_COVER is 85 by 105.
        val scale = 0.5f + activeSettings.scale

        // Dimensions based on HUD type
        val height = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> 35 * scale
            HUD_TYPE.MEDIUM_COVER -> 35 * scale
            HUD_TYPE.BIG_COVER -> 105 * scale
        }

        val width = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> 125 * scale
            HUD_TYPE.MEDIUM_COVER -> 125 * scale
            HUD_TYPE.BIG_COVER -> 85 * scale
        }

        // Every rectangle below is relative to the component's own x and y, so moving the
        // component moves the whole HUD.
        val left = x.toDouble()
        val top = y.toDouble()

        // Background
        if (activeSettings.showBackground) {
            // A translucent black fill (alpha 100 of 255) covering the full width by height box,
            // drawn before the cover and text so they sit on top.
            context.method_25294(
                left.toInt(), top.toInt(), (left + width).toInt(), (top + height).toInt(),
                Color(0, 0, 0, 100).rgb
            )
        }

        // The cover is shown whenever an image URL exists; nothing here checks whether the
        // download succeeded.
        val showCover = SpotifyOverlay.currentMedia?.imageUrl != null
        // BIG_COVER never draws a timeline, which is why its timeline and handle values further
        // down are left at 0.0.
        val showTimeline =
            activeSettings.hudType != HUD_TYPE.BIG_COVER && SpotifyOverlay.currentMedia?.duration != null && SpotifyOverlay.currentMedia?.position != null

        // Box padding
        val boxPadding = 3.0 * scale

        // Cover dimensions and position
        val coverLeft = when (activeSettings.hudType) {
            // DEFAULT insets the cover by boxPadding on the left and top; the other two types draw
            // it flush with the box corner.
            HUD_TYPE.DEFAULT -> left + boxPadding
            HUD_TYPE.MEDIUM_COVER -> left
            HUD_TYPE.BIG_COVER -> left
        }.toInt()
        val coverTop = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> top + boxPadding
            HUD_TYPE.MEDIUM_COVER -> top
            HUD_TYPE.BIG_COVER -> top
        }.toInt()

        // At scale 1.0 DEFAULT gives a 29 pixel cover (35 minus two 3 pixel pads), MEDIUM_COVER
        // fills the 35 pixel height, and BIG_COVER is a square as wide as the 85 pixel box.
        val coverSize = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> (height - boxPadding * 2).toInt()
            HUD_TYPE.MEDIUM_COVER -> height.toInt()
            HUD_TYPE.BIG_COVER -> width.toInt()
        }

        // Text position
        val textLeft = when (activeSettings.hudType) {
            // Text starts one padding right of the cover, or at the cover's left edge when there
            // is no cover; the sum is truncated to Int, so 29 + 3.0 at scale 1.0 gives 32.
            HUD_TYPE.DEFAULT -> coverLeft + (if (showCover) coverSize + boxPadding else 0.0).toInt()
            HUD_TYPE.MEDIUM_COVER -> coverLeft + (if (showCover) coverSize + boxPadding else 0.0).toInt()
            HUD_TYPE.BIG_COVER -> coverLeft + boxPadding
        }.toFloat()

        val textTop = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> (coverTop + 2 * scale)
            HUD_TYPE.MEDIUM_COVER -> (coverTop + 3 * scale)
            // BIG_COVER stacks text under the cover rather than beside it, so its text starts 3 *
            // scale below the cover's bottom edge.
            HUD_TYPE.BIG_COVER -> (coverTop + coverSize + 3 * scale)
        }.toFloat()


        // Title
        val scaleTitle = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> 0.85f
            HUD_TYPE.MEDIUM_COVER -> 0.75f
            HUD_TYPE.BIG_COVER -> 0.9f
        } * scale
        // Limits are counts of characters, not pixels; text longer than this is scrolled or cut
        // further down.
        val maxTitleLength = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> 18
            HUD_TYPE.MEDIUM_COVER -> 20
            HUD_TYPE.BIG_COVER -> 16
        }



        val positionArtistLeft = textLeft

        // The artist line sits 7 * scale plus a fixed 2 pixels below the title, e.g. 9 pixels
        // lower at scale 1.0.
        val positionArtistTop = textTop + (7 * scale) + 2


        val scaleArtist = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> 0.55f
            HUD_TYPE.MEDIUM_COVER -> 0.55f
            HUD_TYPE.BIG_COVER -> 0.6f
        } * scale
        val maxArtistLength = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> 25
            HUD_TYPE.MEDIUM_COVER -> 25
            HUD_TYPE.BIG_COVER -> 20
        }


        // Timeline
        val timelineHeight = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> 1.0
            HUD_TYPE.MEDIUM_COVER -> 1.0
            HUD_TYPE.BIG_COVER -> 0.0
        } * scale
        val timelineLeft = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> textLeft.toDouble()
            HUD_TYPE.MEDIUM_COVER -> textLeft.toDouble()
            HUD_TYPE.BIG_COVER -> 0.0
        }
        val timelineTop = when (activeSettings.hudType) {
            // timelineTop is timelineHeight below timelineBottom, so the bar's two edges are one
            // timelineHeight apart; at scale 1.0 they are top + 25 and top + 24.
            HUD_TYPE.DEFAULT -> top + height.toDouble() - (11 * scale) + timelineHeight
            HUD_TYPE.MEDIUM_COVER -> top + height.toDouble() - (11 * scale) + timelineHeight
            HUD_TYPE.BIG_COVER -> 0.0
        }
        val timelineRight = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> left + width.toDouble() - boxPadding
            HUD_TYPE.MEDIUM_COVER -> left + width.toDouble() - boxPadding
            HUD_TYPE.BIG_COVER -> 0.0
        }
        val timelineBottom = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> top + height.toDouble() - (11 * scale)
            HUD_TYPE.MEDIUM_COVER -> top + height.toDouble() - (11 * scale)
            HUD_TYPE.BIG_COVER -> 0.0
        }

        // Timeline handle dimensions
        val handleWidth = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> 4.0 * scale
            HUD_TYPE.MEDIUM_COVER -> 4.0 * scale
            HUD_TYPE.BIG_COVER -> 0.0
        }
        val handleHeight = when (activeSettings.hudType) {
            HUD_TYPE.DEFAULT -> 4.0 * scale
            HUD_TYPE.MEDIUM_COVER -> 4.0 * scale
            HUD_TYPE.BIG_COVER -> 0.0
        }

        // Draw album cover
        if (showCover) {
            // The cache is keyed by URL only: a matching URL reuses the stored image, anything
            // else triggers ImageHandler.downloadImage.
            val image = if (SpotifyOverlay.lastDownloadedImageUrl == SpotifyOverlay.currentMedia?.imageUrl!!) {
                SpotifyOverlay.lastDownloadedImage
            } else {
                val cornerRadius = activeSettings.cornerRadius
                ImageHandler.downloadImage(
                    SpotifyOverlay.currentMedia?.imageUrl!!,
                    cornerRadius = if (cornerRadius > 1) (cornerRadius * 7.5 - (when (activeSettings.hudType) {
                        HUD_TYPE.BIG_COVER -> cornerRadius * 4.5
                        else -> 0.0
                    })).toInt() else 0,
                    roundTopRight = activeSettings.hudType != HUD_TYPE.MEDIUM_COVER,
                    roundBottomLeft = activeSettings.hudType != HUD_TYPE.BIG_COVER,
                    roundBottomRight = activeSettings.hudType == HUD_TYPE.DEFAULT
                )
            }

            // An ImageHandler.EMPTY result is not cached, so the next frame asks for the same URL
            // again.
            if (image != ImageHandler.EMPTY) {
                SpotifyOverlay.lastDownloadedImage = image
                SpotifyOverlay.lastDownloadedImageUrl = SpotifyOverlay.currentMedia?.imageUrl
            }
            ImageHandler.drawImage(context, image!!, coverLeft, coverTop, coverSize, coverSize)
        }

        // Handle errors
        if (SpotifyOverlay.currentMedia?.isError == true) {
            // The error line is drawn at the box origin at a fixed 0.75 size, not multiplied by
            // the HUD scale.
            context.drawText(
                class_2561.method_43470("Error: ${SpotifyOverlay.currentMedia?.error ?: "Unknown error"}"),
                left.toFloat(),
                top.toFloat(),
                0.75f,
                Color.RED.rgb
            )
        }

        // Song and artist info
        val songText = SpotifyOverlay.currentMedia?.title ?: class_2561.method_43471("spotify-overlay.no_song_playing").string
        val artistText = SpotifyOverlay.currentMedia?.artist ?: ""

        // Apply marquee if enabled
        val displaySongText = if (activeSettings.enableMarquee) {
            // With marquee enabled the full title goes to MarqueeManager; otherwise a title over
            // the limit keeps limit - 3 characters plus "...", e.g. 15 + 3 = 18 characters on
            // DEFAULT.
            MarqueeManager.getMarqueeText("title", songText, maxTitleLength)
        } else if (songText.length > maxTitleLength) {
            songText.take(maxTitleLength - 3) + "..."
        } else {
            songText
        }

        val displayText = class_2561.method_43470(displaySongText)
        // Red for an error takes priority over yellow for stopped; every other state is white.
        val textColor = if (SpotifyOverlay.currentMedia?.isError == true) Color.RED.rgb
        else if (SpotifyOverlay.currentMedia?.isStopped == true) Color.YELLOW.rgb
        else Color.WHITE.rgb

        context.drawText(displayText, textLeft, textTop, scaleTitle, textColor)

        // Artist with marquee
        if (artistText.isNotEmpty()) {
            // The "by " prefix uses three of the artist's characters, so the artist text gets
            // maxArtistLength - 3; when cut it keeps limit - 6 characters plus "...", e.g. 19 + 3
            // after "by " on DEFAULT, 25 in all.
            val displayArtistText = if (activeSettings.enableMarquee) {
                "by ${MarqueeManager.getMarqueeText("artist", artistText, maxArtistLength - 3)}"
            } else if (artistText.length > maxArtistLength - 3) {
                "by ${artistText.take(maxArtistLength - 6)}..."
            } else {
                "by $artistText"
            }

            context.drawText(
                class_2561.method_43470(displayArtistText),
                positionArtistLeft,
                positionArtistTop,
                scaleArtist,
                Color.WHITE.rgb
            )
        }

        // Ends the frame here for BIG_COVER or when duration or position is missing, so neither
        // the bar nor the time labels are drawn.
        if (!showTimeline) return

        // Timeline background
        context.method_25294(
            timelineLeft.toInt(),
            timelineTop.toInt(),
            timelineRight.toInt(),
            timelineBottom.toInt(),
            Color.GRAY.rgb
        )

        // Timeline progress
        val progress = {
            val position = SpotifyOverlay.currentMedia?.position
            val duration = SpotifyOverlay.currentMedia?.duration

            if (position != null && duration != null && duration > 0) {
                (position / duration).coerceIn(0.0, 1.0)
            } else {
                // A zero or missing duration gives progress 0.0, which avoids dividing by zero;
                // otherwise position / duration is clamped, e.g. 90 of 180 seconds gives 0.5.
                0.0
            }
        }


        // The filled part runs from timelineLeft to the fraction of the bar's length given by
        // progress(), e.g. halfway at 0.5.
        context.method_25294(
            timelineLeft.toInt(), timelineTop.toInt(),
            (timelineLeft + (timelineRight - timelineLeft) * progress()).toInt(), timelineBottom.toInt(),
            Color(activeSettings.color).rgb
        )

        // Timeline handle
        val handleLeft = timelineLeft + (timelineRight - timelineLeft) * progress() - handleWidth / 2 + timelineHeight / 2
        // Vertically the handle reaches handleHeight / 2 past each bar edge, 2 pixels at scale
        // 1.0.
        val handleTop = timelineTop - handleHeight / 2
        val handleRight = timelineLeft + (timelineRight - timelineLeft) * progress() + handleWidth / 2 - timelineHeight / 2
        val handleBottom = timelineBottom + handleHeight / 2

        context.method_25294(
            handleLeft.toInt(), handleTop.toInt(), handleRight.toInt(), handleBottom.toInt(),
            Color(activeSettings.color).rgb
        )

        // Time text
        val duration = SpotifyOverlay.currentMedia?.duration ?: 0
        val position = SpotifyOverlay.currentMedia?.position ?: 0.0
        // This warns on every frame drawn while a loaded track reports duration 0.
        if (duration == 0 && SpotifyOverlay.currentMedia != null) {
            Logger.warn("Duration is 0 or null for media: ${SpotifyOverlay.currentMedia?.title}")
        }
        val positionInt = position.toInt()
        // Seconds are shown as m:ss, e.g. 185 becomes "3:05"; a zero duration or position shows
        // "00:00".
        val durationText = if (duration > 0) String.format("%d:%02d", duration / 60, duration % 60) else "00:00"
        val positionText = if (positionInt > 0) String.format("%d:%02d", positionInt / 60, positionInt % 60) else "00:00"

        // Both labels sit boxPadding below timelineTop at half the HUD scale; the position label
        // starts at the bar's left end.
        context.drawText(class_2561.method_43470(positionText), timelineLeft.toFloat(), (timelineTop + boxPadding).toFloat(), 0.5f * scale, Color.WHITE.rgb)
        // The x position subtracts method_1727 of durationText, scaled by the same 0.5 * scale
        // used to draw it, so the label ends at timelineRight.
        context.drawText(
            class_2561.method_43470(durationText),
            (timelineRight - textRenderer.method_1727(durationText) * 0.5f * scale).toFloat(),
            (timelineTop + boxPadding).toFloat(), 0.5f * scale, Color.WHITE.rgb
        )
    }
}
