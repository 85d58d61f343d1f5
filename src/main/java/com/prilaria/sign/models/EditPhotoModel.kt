package com.prilaria.sign.models

import android.graphics.Bitmap
import android.graphics.Color

/**
 * editPath starts equal to path, so an unedited photo reads the original file.
 */
class EditPhotoModel(ogPath: String) {
    var path: String = ""
    var editPath: String = ""
    var compressPath: String = ""
    var editType: Int = 0
    init {
        path = ogPath
        editPath = ogPath
    }

    /**
     * Returns a new bitmap with the same size and config and leaves src unchanged. value 0 keeps
     * the image as is, 100 gives factor 4, and -100 gives factor 0.
     */
    fun createContrast(src: Bitmap, value: Double): Bitmap {
        val width = src.width
        val height = src.height
        val bmOut = Bitmap.createBitmap(width, height, src.config)
        var A: Int
        var R: Int
        var G: Int
        var B: Int
        var pixel: Int

        // get contrast value
        val contrast = Math.pow((100 + value) / 100, 2.0)

        // scan through all pixels
        for (x in 0 until width) {
            for (y in 0 until height) {

                // get pixel color
                pixel = src.getPixel(x, y)
                A = Color.alpha(pixel)
                // apply filter contrast for every channel R, G, B (all derived from the red channel)
                R = (((Color.red(pixel) / 255.0 - 0.5) * contrast + 0.5) * 255.0).toInt()
                // Clamp each channel to 0..255. With factor 4, a channel of 200 gives
                // ((0.784-0.5)*4+0.5)*255 = 417, which clamps to 255. With factor 0, every channel
                // becomes 127.
                if (R < 0) {
                    R = 0
                } else if (R > 255) {
                    R = 255
                }

                G = (((Color.red(pixel) / 255.0 - 0.5) * contrast + 0.5) * 255.0).toInt()
                if (G < 0) {
                    G = 0
                } else if (G > 255) {
                    G = 255
                }

                B = (((Color.red(pixel) / 255.0 - 0.5) * contrast + 0.5) * 255.0).toInt()
                if (B < 0) {
                    B = 0
                } else if (B > 255) {
                    B = 255
                }

                // set new pixel color to output bitmap
                bmOut.setPixel(x, y, Color.argb(A, R, G, B))
            }
        }

        // return final image
        return bmOut
    }
}
