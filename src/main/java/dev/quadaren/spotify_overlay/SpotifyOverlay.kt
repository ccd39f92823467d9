package dev.quadaren.spotify_overlay

import dev.quadaren.spotify_overlay.components.SpotifyOverlayComponent
import dev.quadaren.spotify_overlay.config.SpotifyOverlayConfig
import dev.quadaren.spotify_overlay.media.Media
import dev.quadaren.spotify_overlay.media.SpotifyFeed

import io.wispforest.owo.ui.core.Positioning
import io.wispforest.owo.ui.hud.Hud

import net.fabricmc.api.ClientModInitializer
import net.minecraft.class_2960

/**
 * The mod's start: loads the config, starts the Spotify feed and adds the HUD.
 * The media and cover fields are read and written on the render thread only.
 */
object SpotifyOverlay : ClientModInitializer {
    /**
     * Holds the defaults until onInitializeClient replaces it with the file's contents.
     */
    var config = SpotifyOverlayConfig()
    var currentMedia: Media? = null
    var lastDownloadedImage: class_2960? = null
    var lastDownloadedImageUrl: String? = null

    override fun onInitializeClient() {
        // The config is loaded before the feed starts, because the feed thread reads config on
        // every round.
        config = SpotifyOverlayConfig.load()
        SpotifyFeed.start()
        Hud.add(class_2960.method_60655("spotify-overlay", "overlay")) {
            SpotifyOverlayComponent().positioning(Positioning.absolute(5, 5))
        }
    }
}
