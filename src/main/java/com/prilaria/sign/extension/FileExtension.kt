package com.prilaria.sign.extension

import java.io.File
import java.io.IOException

/**
 * Copies this file over dest; false when the copy fails.
 */
fun File.copyFile(dest: File): Boolean = try {
    copyTo(dest, true)
    true
} catch (e: IOException) {
    false
}
