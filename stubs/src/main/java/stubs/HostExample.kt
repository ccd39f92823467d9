// The host example: does for this mod what Fabric loader, Minecraft and owo-lib do, and no more.
// It boots the mod from fabric.mod.json, then runs the render-thread tasks and draws the Hud each frame.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonParser
import io.wispforest.owo.ui.core.OwoUIDrawContext
import io.wispforest.owo.ui.hud.Hud
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import net.fabricmc.api.ClientModInitializer
import net.minecraft.class_2561
import net.minecraft.class_310

object HostExample {
    private val loader get() = Thread.currentThread().contextClassLoader
    /**
     * Built on the first frame only.
     */
    private val components by lazy { Hud.components.values.map { it.get() } }

    /** Loads the mod's language file and calls its client entrypoints, as Fabric does. */
    fun boot() {
        val mod = JsonParser.parseReader(loader.getResourceAsStream("fabric.mod.json")!!.reader()).asJsonObject
        loader.getResourceAsStream("assets/${mod["id"].asString}/lang/en_us.json")?.reader()?.use {
            Gson().fromJson<Map<String, String>>(it, Map::class.java).forEach(class_2561.language::put)
        }
        // Each entry must be an object with a value here, while Fabric also accepts a plain
        // string.
        for (entrypoint in mod["entrypoints"].asJsonObject["client"].asJsonArray) {
            val value = entrypoint.asJsonObject["value"].asString // adapter "kotlin": the object's INSTANCE
            (Class.forName(value, true, loader).getField("INSTANCE").get(null) as ClientModInitializer).onInitializeClient()
        }
    }

    /** Runs the queued render-thread tasks, then draws every Hud component on a fresh 854x480 canvas at GUI scale 2. */
    fun frame(): OwoUIDrawContext {
        class_310.method_1551().runTasks()
        val context = OwoUIDrawContext(BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB))
        context.method_51448().method_22905(2f, 2f, 1f)
        context.method_25294(0, 0, 427, 240, Color(110, 150, 220).rgb)
        components.forEach { it.draw(context, 0, 0, 0f, 0.05f) }
        return context
    }

    /** Draws about 20 frames a second for [seconds], writes the last one to [png] and prints its texts. */
    fun run(seconds: Double, png: File) {
        boot()
        var last = frame()
        repeat((seconds * 20).toInt()) {
            Thread.sleep(50)
            last = frame()
        }
        ImageIO.write(last.image, "png", png)
        last.texts.forEach(::println)
        println("Wrote ${png.absolutePath}")
    }
}
