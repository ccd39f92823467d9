package dev.quadaren.spotify_overlay.media

/** What the HUD shows. Duration is in whole seconds, position in seconds. */
data class Media(
    val title: String? = null,
    val artist: String? = null,
    val imageUrl: String? = null,
    val duration: Int? = null,
    val position: Double? = null,
    val isStopped: Boolean = false,
    val isError: Boolean = false,
    val error: String? = null
)
