// The README's start command: the Spotify stand-in with a queue, a config in the game directory
// (the current one) pointing the mod at it, then the host example.
// Arguments: [queue.json] [config.json] [seconds] [png]
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

const val TOKEN = "sample-token"

fun main(args: Array<String>) {
    val spotify = SpotifyStandIn(File(args.getOrElse(0) { "../stubs/sample/queue.json" }), TOKEN)
    val config = args.getOrNull(1)?.let { JsonParser.parseString(File(it).readText()).asJsonObject } ?: JsonObject()
    config.addProperty("apiUrl", spotify.url)
    if (!config.has("token")) config.addProperty("token", TOKEN)
    File("config").mkdirs()
    File("config/spotify-overlay.json").writeText(config.toString())
    try {
        HostExample.run(args.getOrElse(2) { "4" }.toDouble(), File(args.getOrElse(3) { "hud.png" }))
    } finally {
        spotify.stop()
    }
}
