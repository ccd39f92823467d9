package dev.quadaren.spotify_overlay.utils

import net.minecraft.class_1921
import net.minecraft.class_332

/** Fills the rectangle between two corners, in either order, at sub-pixel precision. */
fun fillDouble(context: class_332, layer: class_1921, x0: Double, y0: Double, x1: Double, y1: Double, z: Double, color: Int) {
    val matrices = context.method_51448()
    // Push and pop keep the scale from leaking into later drawing.
    matrices.method_22903()
    matrices.method_22904(minOf(x0, x1), minOf(y0, y1), z)
    // A unit square scaled to the rectangle allows fractional sizes. For corners (6,7) and (2,3),
    // the square is moved to (2,3) and scaled by 4 and 4.
    matrices.method_22905(Math.abs(x1 - x0).toFloat(), Math.abs(y1 - y0).toFloat(), 1f)
    context.method_48196(layer, 0, 0, 1, 1, 0, color)
    matrices.method_22909()
}
