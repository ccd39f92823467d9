package dev.quadaren.spotify_overlay.config

import com.google.gson.GsonBuilder

import java.io.File

/**
 * Gson stores these by constant name ("BIG_COVER"), so renaming a constant stops saved files from
 * loading that value.
 */
enum class HUD_TYPE { DEFAULT, MEDIUM_COVER, BIG_COVER }

/** The settings, read from config/spotify-overlay.json in the game directory. */
class SpotifyOverlayConfig {
    var hudType = HUD_TYPE.DEFAULT
    var scale = 0.5f
    var showBackground = true
    var cornerRadius = 2
    var enableMarquee = true
    /** RGB of the timeline. */
    var color = 0x1DB954
    /** Spotify Web API access token. */
    var token = ""
    var apiUrl = "https://api.spotify.com"

    companion object {
        private val GSON = GsonBuilder().setPrettyPrinting().create()

        /** Reads the file, or writes it with the defaults when it is missing. */
        fun load(file: File = File("config/spotify-overlay.json")): SpotifyOverlayConfig {
            if (!file.exists()) {
                // absoluteFile makes sure even a bare file name has a parent folder to create.
                file.absoluteFile.parentFile.mkdirs()
                file.writeText(GSON.toJson(SpotifyOverlayConfig()))
            }
            // Gson builds the object with the no-argument constructor, so keys missing from the
            // file keep the defaults above.
            return GSON.fromJson(file.readText(), SpotifyOverlayConfig::class.java)
        }
    }
}
