// Stand-in for silk's text builder: a literal text; the builder block is run and styles nothing.
package net.silkmc.silk.core.text

import net.minecraft.class_2561

fun literalText(text: String, builder: () -> Unit): class_2561 {
    builder()
    return class_2561.method_43470(text)
}
