/*
 * Saves bitmaps as PNG files to shared picture storage or to the app cache, copies content-URI
 * files into private storage, and converts bitmaps to and from byte arrays. On Android 10 and
 * later, saveImage inserts a pending MediaStore row under Pictures/<folder>, writes through the
 * resolver stream, and then clears the pending flag. On older versions it writes to a folder on
 * external storage and registers that path in MediaStore. saveImageToStream does the PNG encoding
 * for every save path and recycles the bitmap afterwards, so a saved bitmap cannot be drawn again.
 */
package com.prilaria.sign.utils

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.prilaria.sign.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * Returns a path string even when bitmap is null; in that case no bytes are written. The default
 * name is the current epoch millis plus ".png", so two calls in the same millisecond share a name.
 * fileName is only read in the pre-Android-10 branch.
 */
fun Context.saveImage(
    bitmap: Bitmap?,
    folderName: String = getString(R.string.app_name),
    fileName: String = "${System.currentTimeMillis()}.png"
): String {
    val outputStream: OutputStream?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val values = contentValues().apply {
            put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/$folderName")
            put(MediaStore.Images.Media.IS_PENDING, true)
        }
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        return if (uri != null) {
            if (bitmap == null) {
                // The row was already inserted, so a null bitmap leaves it pending and returns its
                // DATA path.
                getRealPathFromUri(this, uri).nullSafe()
            } else {
                outputStream = contentResolver.openOutputStream(uri)
                saveImageToStream(bitmap, outputStream)
                // Reuses the same values map, so the update also writes RELATIVE_PATH again with
                // the same value while publishing the image.
                values.put(MediaStore.Images.Media.IS_PENDING, false)
                contentResolver.update(uri, values, null, null)
                getRealPathFromUri(this, uri).nullSafe()
            }
        } else {
            // uri is null here, so getRealPathFromUri returns null at once and the result is
            // whatever nullSafe gives for null.
            getRealPathFromUri(this, uri).nullSafe()
        }
    } else {
        // On this branch the folder sits directly under the external storage root, not under
        // Pictures.
        val directory =
            File(Environment.getExternalStorageDirectory().toString() + File.separator + folderName)

        if (!directory.exists()) {
            directory.mkdirs()
        }
        val file = File(directory, fileName)
        return if (bitmap == null) {
            // This return leaves the function directly; the file is neither created nor
            // registered.
            return file.absolutePath
        } else {
            outputStream = FileOutputStream(file)
            saveImageToStream(bitmap, outputStream)
            // The suppression covers the deprecated DATA column, which registers the absolute path
            // so media queries can list the new file.
            @Suppress("DEPRECATION")
            if (file.absolutePath != null) {
                val values = contentValues()
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
            file.absolutePath
        }
    }
}

fun Context.saveCacheImage(
    bitmap: Bitmap?,
    folderName: String = getString(R.string.app_name),
    fileName: String = "${System.currentTimeMillis()}.png"
): String {
    val outputStream: OutputStream
    // Cache files get no MediaStore entry and stay private to the app.
    val directory = File(cacheDir.absolutePath + File.separator + folderName)
    if (!directory.exists()) {
        directory.mkdirs()
    }
    val file = File(directory, fileName)
    return if (bitmap == null) {
        return file.absolutePath
    } else {
        outputStream = FileOutputStream(file)
        saveImageToStream(bitmap, outputStream)
        file.absolutePath
    }
}
/**
 * The extension compiles to the same JVM signature (Context first), so a separate JvmName is
 * needed for this plain-function form.
 */
@JvmName("saveCacheImageIn") fun saveCacheImage(
    context: Context, bitmap: Bitmap?,
    folderName: String = context.getString(R.string.app_name),
    fileName: String = "${System.currentTimeMillis()}.png"
) = context.saveCacheImage(bitmap, folderName, fileName)


/**
 * A null stream means nothing is written. PNG is lossless, so the quality value of 100 has no
 * effect. If compress, flush or close throws, the stack trace is printed and the bitmap is not
 * recycled.
 */
private fun saveImageToStream(bitmap: Bitmap, outputStream: OutputStream?) {
    if (outputStream != null) {
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
            bitmap.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

@SuppressLint("Range")
fun Context.getImagePathFromUri(fileUri: Uri?): String? {
    // A null URI returns null without a toast; each later failure shows its own message and then
    // returns null.
    if (fileUri == null) return null
    var fileName: String? = null
    fileName = getFileNameFromUri(this, fileUri)
    return if (fileName != null) {
        // Names without a dot are rejected here because getExtension would return the whole name
        // (lastIndexOf gives -1, plus 1 is 0). For example, "scan.jpeg" becomes a copy named
        // android_<millis>.jpeg in filesDir.
        if (fileName.contains(".")) {
            val fileExt = getExtension(fileName)
            val file = uriToFile(this, fileUri, "android_${System.currentTimeMillis()}.$fileExt")
            if (file != null) {
                file.absolutePath
            } else {
                showToast(this, getString(R.string.error_file))
                null
            }
        } else {
            showToast(this, getString(R.string.error_file_ext))
            null
        }
    } else {
        showToast(this, getString(R.string.error_file_title))
        null
    }
}
@JvmName("getImagePathFromUriIn") fun getImagePathFromUri(context: Context, fileUri: Uri?) = context.getImagePathFromUri(fileUri)

/**
 * Returns the DATA column of the first row matching aSelection, or null if no row matches. The !!
 * operators throw if the resolver or the cursor is null.
 */
@SuppressLint("Range")
private fun getImagePath(
    aUri: Uri, aSelection: String,
    context: Context
): String? {
    var path: String? = null
    context.contentResolver!!.query(aUri, null, aSelection, null, null)!!.apply {
        if (moveToFirst()) {
            path = getString(getColumnIndex(MediaStore.Images.Media.DATA))
        }
        close()
    }
    return path
}

/**
 * Returns the DISPLAY_NAME of the first row; it returns null when the cursor is null or empty. The
 * trailing ?.close() closes any non-null cursor.
 */
fun getFileNameFromUri(context: Context, uri: Uri): String? {
    var fileName: String? = null
    val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)
    cursor?.apply {
        if (moveToFirst()) {
            fileName = getString(getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
        }
    }?.close()
    return fileName
}

fun getExtension(name: String): String {
    // Everything after the last dot, so "a.b.png" gives "png".
    return name.substring(name.lastIndexOf(".") + 1)
}

/**
 * Returns null only when openInputStream gives null. Otherwise it returns the File even if the
 * copy failed, since writeToFile's Boolean is ignored. An existing file with the same name is
 * overwritten.
 */
fun uriToFile(context: Context, photoUri: Uri, name: String): File? {
    var file: File? = null
    val inputStream = context.contentResolver.openInputStream(photoUri)
    if (inputStream != null) {
        val filePath = File(context.filesDir.absolutePath)
        if (!filePath.exists()) {
            filePath.mkdirs()
        }
        file = File(filePath.absolutePath, name)
        writeToFile(inputStream, file) {

        }
    }
    return file
}

/**
 * Copies in 512-byte chunks and passes the running total to doProgress. A 1300-byte source reports
 * 512, 1024 and then 1300. Returns false if any read, write or close throws.
 */
private fun writeToFile(
    inputStream: InputStream,
    file: File,
    doProgress: (Int) -> Unit
): Boolean {
    try {
        val outputStream: OutputStream = FileOutputStream(file)
        var read = 0
        val bufferSize = 512
        var progress = 0
        val bytes = ByteArray(bufferSize)
        // read returns -1 at end of stream; the > 0 test stops the loop there.
        while (inputStream.read(bytes).also { read = it } > 0) {
            outputStream.write(bytes, 0, read)
            progress += read
            doProgress(progress)
        }
        outputStream.close()
        inputStream.close()
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    }
    return true
}

/**
 * Lossless PNG bytes; byteArrayToBitmap decodes them back.
 */
fun Bitmap.bitmapToByteArray(): ByteArray {
    val outStream = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.PNG, 100, outStream)
    return outStream.toByteArray()
}

fun ByteArray.byteArrayToBitmap(): Bitmap {
    return BitmapFactory.decodeByteArray(this, 0, this.size)
}

@SuppressLint("Recycle")
fun getRealPathFromUri(
    context: Context,
    contentUri: Uri?
): String? {
    // Returns null for a null URI through the elvis return inside try, and the finally block still
    // runs. getColumnIndexOrThrow throws if the provider has no DATA column; the cursor is closed
    // on every exit.
    var columnIndex = 0
    var cursor: Cursor? = null
    return try {
        val proj =
            arrayOf(MediaStore.Images.Media.DATA)
        cursor = context.contentResolver.query(contentUri ?: return null, proj, null, null, null)
        columnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        if (cursor.moveToFirst()) cursor.getString(columnIndex) else null
    } finally {
        if (cursor != null) {
            cursor.close()
        }
    }
}
