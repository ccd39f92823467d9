// Stand-in for owo-lib's FlowLayout: keeps only the position it is given; it has no children here.
package io.wispforest.owo.ui.container

import io.wispforest.owo.ui.core.Component
import io.wispforest.owo.ui.core.OwoUIDrawContext
import io.wispforest.owo.ui.core.Positioning
import io.wispforest.owo.ui.core.Sizing

open class FlowLayout(horizontalSizing: Sizing, verticalSizing: Sizing, algorithm: Algorithm) : Component {
    enum class Algorithm { HORIZONTAL }

    protected var x = 0
    protected var y = 0

    /**
     * Empty here; owo-lib's FlowLayout draws its children.
     */
    override fun draw(context: OwoUIDrawContext, mouseX: Int, mouseY: Int, partialTicks: Float, delta: Float) {}

    fun positioning(positioning: Positioning): FlowLayout {
        x = positioning.x
        y = positioning.y
        return this
    }
}
