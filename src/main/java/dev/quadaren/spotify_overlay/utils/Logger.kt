/*
 * Sends the mod's warnings to an SLF4J logger named spotify-overlay.
 */
package dev.quadaren.spotify_overlay.utils

import org.slf4j.LoggerFactory

object Logger {
    private val LOGGER = LoggerFactory.getLogger("spotify-overlay")

    fun warn(message: String) = LOGGER.warn(message)
}
