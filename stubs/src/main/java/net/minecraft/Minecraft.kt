// Stand-in for the Minecraft client classes the mod calls, under their intermediary names (Yarn name
// in brackets). Not the game: drawing paints on a BufferedImage so that a run can be looked at.
package net.minecraft

import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import java.io.InputStream
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import javax.imageio.ImageIO

/** [MinecraftClient] */
class class_310 private constructor() : Executor {
    val field_1772 = class_327()
    private val textures = class_1060()
    private val tasks = ConcurrentLinkedQueue<Runnable>()

    fun method_1531() = textures

    /** Queues the task for the render thread, which runs it before the next frame. */
    override fun execute(task: Runnable) {
        tasks.add(task)
    }

    fun runTasks() {
        while (true) (tasks.poll() ?: return).run()
    }

    companion object {
        private val INSTANCE = class_310()
        fun method_1551() = INSTANCE
    }
}

/** [TextRenderer] */
class class_327 {
    val metrics = BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(Font(Font.SANS_SERIF, Font.PLAIN, 9))
    fun method_1727(text: String) = metrics.stringWidth(text)
}

/** [Text] */
interface class_2561 {
    val string: String

    companion object {
        /** The language file the host loaded. */
        val language = HashMap<String, String>()
        fun method_43470(text: String) = object : class_2561 {
            override val string = text
        }
        fun method_43471(key: String) = method_43470(language[key] ?: key)
    }
}

/** [MatrixStack] */
class class_4587 {
    private val stack = ArrayDeque(listOf(AffineTransform()))
    val top get() = stack.last()
    fun method_22903() = stack.addLast(AffineTransform(top))
    fun method_22904(x: Double, y: Double, z: Double) = top.translate(x, y)
    fun method_22905(x: Float, y: Float, z: Float) = top.scale(x.toDouble(), y.toDouble())
    fun method_22909() = stack.removeLast()
}

/** [DrawContext]: paints on [image] and remembers the strings drawn in [texts]. */
open class class_332(val image: BufferedImage) {
    val texts = mutableListOf<String>()
    private val matrices = class_4587()

    fun method_51448() = matrices

    protected fun paint(draw: (Graphics2D) -> Unit) {
        val graphics = image.createGraphics()
        graphics.transform = matrices.top
        draw(graphics)
        graphics.dispose()
    }

    fun method_25294(x1: Int, y1: Int, x2: Int, y2: Int, color: Int) =
        method_48196(class_1921.method_51784(), x1, y1, x2, y2, 0, color)

    fun method_48196(layer: class_1921, x1: Int, y1: Int, x2: Int, y2: Int, z: Int, color: Int) = paint {
        it.color = Color(color, true)
        it.fillRect(minOf(x1, x2), minOf(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1))
    }

    /** Draws the part (u, v, width, height) of the texture, whose whole is textureWidth by textureHeight. */
    fun method_25290(texture: class_2960, x: Int, y: Int, u: Float, v: Float, width: Int, height: Int, textureWidth: Int, textureHeight: Int) {
        // An unregistered id draws nothing here, while the game draws its missing-texture pattern.
        val source = (class_310.method_1551().method_1531().textures[texture] as? class_1043)?.image?.image ?: return
        val sx = source.width / textureWidth.toFloat()
        val sy = source.height / textureHeight.toFloat()
        paint {
            it.drawImage(source, x, y, x + width, y + height, (u * sx).toInt(), (v * sy).toInt(),
                ((u + width) * sx).toInt(), ((v + height) * sy).toInt(), null)
        }
    }
}

/** [RenderLayer] */
class class_1921 private constructor() {
    companion object {
        private val GUI = class_1921()
        fun method_51784() = GUI
    }
}

/** [Identifier] */
data class class_2960(val namespace: String, val path: String) {
    override fun toString() = "$namespace:$path"

    companion object {
        /**
         * There is no character check here, unlike the game's Identifier, which throws on invalid
         * characters.
         */
        fun method_60655(namespace: String, path: String) = class_2960(namespace, path)
    }
}

/** [NativeImage] */
class class_1011(val image: BufferedImage) {
    companion object {
        fun method_4309(stream: InputStream) = class_1011(ImageIO.read(stream))
    }
}

/** [AbstractTexture] */
open class class_1044

/** [NativeImageBackedTexture] */
class class_1043(val image: class_1011) : class_1044()

/** [TextureManager] */
class class_1060 {
    val textures = HashMap<class_2960, class_1044>()

    fun method_4616(id: class_2960, texture: class_1044) {
        // The old texture is only replaced here; the game's TextureManager also closes it.
        textures[id] = texture
    }
}
