package dev.quadaren.spotify_overlay.utils

/** Scrolls text that is too long through a window of fixed length, by the clock. */
object MarqueeManager {
    private const val GAP = "   "
    private const val STEP_MILLIS = 300L

    /** Per key: the text and when it started scrolling. */
    private val started = HashMap<String, Pair<String, Long>>()

    fun getMarqueeText(key: String, text: String, maxLength: Int): String {
        // Text that fits is returned as is and never gets an entry in the map.
        if (text.length <= maxLength) return text
        val now = System.currentTimeMillis()
        // Each key keeps its own start time, which restarts when that key's text changes.
        val start = started[key]?.takeIf { it.first == text }?.second ?: now.also { started[key] = text to it }
        val loop = text + GAP
        // Example: a 20-character text plus the gap gives a loop of 23. After 700 ms, 700 / 300 =
        // 2, so the offset is 2.
        val offset = ((now - start) / STEP_MILLIS % loop.length).toInt()
        // The loop is doubled so offset + maxLength stays in range. This holds because text.length
        // > maxLength here.
        return (loop + loop).substring(offset, offset + maxLength)
    }
}
