/*
 * Helpers for image files: a check that a path names a non-empty file, a builder for a PNG file
 * path inside a per-app folder, and MediaStore values describing a PNG image.
 */
package com.prilaria.sign.utils

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.prilaria.sign.R
import java.io.File

/**
 * Null, blank, nonexistent and zero-length paths all give false.
 */
fun String?.isFileExists(): Boolean {
    this?.let {
        if (it.isBlank())
            return false
        else {
            val file = File(it)
            if (file.exists() && file.length() != 0.toLong())
                return true
        }
    }
    return false
}
@JvmName("isFileExistsAt") fun isFileExists(path: String?) = path.isFileExists()

/**
 * From Android 10 on, the folder sits under the app-specific external Pictures directory; before
 * that, under the root of shared external storage. It is created if missing, and the default name
 * is the current milliseconds plus ".png".
 */
fun Context.getFileName(folderName: String = getString(R.string.app_name), fileName: String = System.currentTimeMillis().toString() + ".png"): String {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val externalMediaDirs = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val folder = File(externalMediaDirs!!.absolutePath + File.separator + folderName)
        JLog.e("FILEPARTH", folder.absolutePath)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return File(folder, fileName).absolutePath
    } else {
        val folder = File(Environment.getExternalStorageDirectory().toString() + File.separator + folderName)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return File(folder, fileName).absolutePath
    }
}
/**
 * Keeps the default folder and replaces only the file name.
 */
fun Context.getFileName(fileOutputName: String) = getFileName(fileName = fileOutputName)


fun contentValues() : ContentValues {
    val values = ContentValues()
    val CONTENT_TYPE_IMAGE = "image/png"
    values.put(MediaStore.Images.Media.MIME_TYPE, CONTENT_TYPE_IMAGE)
    // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, so only the first is divided
    // by 1000.
    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
    return values
}
