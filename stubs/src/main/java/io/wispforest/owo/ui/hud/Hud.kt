// Stand-in for owo-lib's Hud: the components added here are drawn by the host example each frame.
package io.wispforest.owo.ui.hud

import io.wispforest.owo.ui.core.Component
import java.util.function.Supplier
import net.minecraft.class_2960

object Hud {
    val components = LinkedHashMap<class_2960, Supplier<Component>>()

    fun add(id: class_2960, component: Supplier<Component>) {
        components[id] = component
    }
}
