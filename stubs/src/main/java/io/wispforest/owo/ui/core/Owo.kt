// Stand-in for the owo-lib UI core classes the mod calls: owo's draw context with scaled text,
// Component, Sizing and Positioning.
package io.wispforest.owo.ui.core

import java.awt.Color
import java.awt.image.BufferedImage
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

/** The newer owo-lib name of the same class. */
typealias OwoUIGraphics = OwoUIDrawContext

class OwoUIDrawContext(image: BufferedImage) : class_332(image) {
    /** Draws the text with its top-left corner at (x, y), scaled by [scale]. */
    fun drawText(text: class_2561, x: Float, y: Float, scale: Float, color: Int) {
        texts += text.string
        val matrices = method_51448()
        matrices.method_22903()
        matrices.method_22904(x.toDouble(), y.toDouble(), 0.0)
        matrices.method_22905(scale, scale, 1f)
        paint {
            val textRenderer = class_310.method_1551().field_1772
            it.font = textRenderer.metrics.font
            it.color = Color(color, true)
            it.drawString(text.string, 0, textRenderer.metrics.ascent)
        }
        matrices.method_22909()
    }
}

interface Component {
    fun draw(context: OwoUIDrawContext, mouseX: Int, mouseY: Int, partialTicks: Float, delta: Float)
}

class Sizing private constructor() {
    companion object {
        fun content() = Sizing()
    }
}

class Positioning private constructor(val x: Int, val y: Int) {
    companion object {
        fun absolute(x: Int, y: Int) = Positioning(x, y)
    }
}
