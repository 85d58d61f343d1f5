package com.prilaria.sign.scanner.objectdetection

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import kotlin.math.abs

/** Cells sampled along the frame's short side. */
private const val GRID = 60

/** Luma difference from the background that marks a cell as object. */
private const val THRESHOLD = 40

/**
 * Objects of an NV21 frame: 4-connected regions of sampled cells whose luma differs by THRESHOLD or more from
 * the background (the median luma of the frame's border cells), each at least 1% of the cells.
 * Returns up to [maxObjects] bounding boxes in frame pixels, largest region first.
 */
internal fun findObjects(data: ByteArray, width: Int, height: Int, maxObjects: Int): List<Rect> {
    val step = maxOf(1, minOf(width, height) / GRID)
    val gw = width / step
    val gh = height / step
    val luma = IntArray(gw * gh) { data[it / gw * step * width + it % gw * step].toInt() and 0xff }
    val border = luma.filterIndexed { i, _ -> i < gw || i >= gw * (gh - 1) || i % gw == 0 || i % gw == gw - 1 }.sorted()
    val background = border[border.size / 2]
    // Background cells count as already visited.
    val seen = BooleanArray(luma.size) { abs(luma[it] - background) < THRESHOLD }
    val stack = IntArray(luma.size)
    val regions = mutableListOf<Pair<Int, Rect>>()
    for (start in luma.indices) {
        if (seen[start]) continue
        seen[start] = true
        stack[0] = start
        var top = 1
        var cells = 0
        var minX = gw
        var minY = gh
        var maxX = 0
        var maxY = 0
        while (top > 0) {
            val cell = stack[--top]
            val x = cell % gw
            val y = cell / gw
            cells++
            minX = minOf(minX, x)
            minY = minOf(minY, y)
            maxX = maxOf(maxX, x)
            maxY = maxOf(maxY, y)
            for (next in intArrayOf(if (x > 0) cell - 1 else -1, if (x < gw - 1) cell + 1 else -1, cell - gw, cell + gw)) {
                if (next in luma.indices && !seen[next]) {
                    seen[next] = true
                    stack[top++] = next
                }
            }
        }
        if (cells * 100 >= luma.size) regions += cells to Rect(minX * step, minY * step, (maxX + 1) * step, (maxY + 1) * step)
    }
    return regions.sortedByDescending { it.first }.take(maxObjects).map { it.second }
}

/** The [box] of an NV21 frame as a colour bitmap, turned [rotation] degrees clockwise. */
internal fun cropObject(data: ByteArray, width: Int, height: Int, box: Rect, rotation: Int): Bitmap {
    val pixels = IntArray(box.width() * box.height()) {
        val x = box.left + it % box.width()
        val y = box.top + it / box.width()
        val luma = data[y * width + x].toInt() and 0xff
        // NV21: after the luma plane, one V,U pair per 2x2 pixels.
        val chroma = width * height + y / 2 * width + (x and 1.inv())
        val v = (data[chroma].toInt() and 0xff) - 128
        val u = (data[chroma + 1].toInt() and 0xff) - 128
        Color.rgb(
            (luma + 1.402f * v).toInt().coerceIn(0, 255),
            (luma - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255),
            (luma + 1.772f * u).toInt().coerceIn(0, 255)
        )
    }
    val crop = Bitmap.createBitmap(pixels, box.width(), box.height(), Bitmap.Config.ARGB_8888)
    return Bitmap.createBitmap(crop, 0, 0, crop.width, crop.height, Matrix().apply { setRotate(rotation.toFloat()) }, true)
}
