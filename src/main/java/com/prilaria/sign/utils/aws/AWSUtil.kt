/*
 * Uploads files to one S3 bucket and, before an upload, can turn a photo upright from its EXIF
 * orientation and recompress it. Both upload paths share one lazily built TransferUtility and S3
 * client held in this object. uploads3 sends a file as it is with a private ACL and reports a full
 * URL. ImageCompress first rewrites the file in place on a background thread, then uploads it
 * publicly in onPostExecute and reports only the file name. Results and errors come back through
 * an OnImageUpload callback.
 */
package com.prilaria.sign.utils.aws

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import com.amazonaws.ClientConfiguration
import com.amazonaws.Protocol
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object AWSUtil {

    val MY_BUCKET = "example-bucket"

    /**
     * Stays null until the first getTransferUtility call sets it, so code that reads it before any
     * upload gets null.
     */
    var sS3Client: AmazonS3Client? = null
    private var sTransferUtility: TransferUtility? = null
    val TAG = "AWSUTIL"

    /**
     * Builds the client and utility once and then returns the cached one. The context, retry
     * count, timeouts and the fixed US_WEST_2 region from the first call therefore apply to every
     * later upload.
     */
    private fun getTransferUtility(context: Context): TransferUtility {
        if (sTransferUtility == null) {
            val clientConfiguration = ClientConfiguration();
            clientConfiguration.maxErrorRetry = 5;
            // These timeouts are in milliseconds, so each is about 500 seconds.
            clientConfiguration.connectionTimeout = 500000;
            clientConfiguration.socketTimeout = 500000;
            clientConfiguration.protocol = Protocol.HTTPS;
            sS3Client = AmazonS3Client(
                AWSMobileClient.getInstance().credentialsProvider,
                clientConfiguration
            )
            sS3Client!!.setRegion(Region.getRegion(Regions.US_WEST_2))

            sTransferUtility = TransferUtility.builder()
                .context(context)
                .awsConfiguration(AWSMobileClient.getInstance().configuration)
                .s3Client(sS3Client!!)
                .build()
        }

        return sTransferUtility!!
    }

    /**
     * The object key is path exactly as given, with no file name appended, unlike ImageCompress.
     */
    fun uploads3(
        filePath: File,
        path: String,
        onImageUpload: OnImageUpload,
        appContext: Context
    ) {
        Log.e("filepath", filePath.path)
        val observer = getTransferUtility(appContext).upload(
            MY_BUCKET,
            path,
            filePath,
            CannedAccessControlList.Private
        )

        observer.setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState) {
                if (state == TransferState.COMPLETED) {
                    if (filePath != null && filePath.name != null) {
                        val url: String =
                            "https://" + MY_BUCKET + ".s3.amazonaws.com/" + observer.key
                        Log.e("url", url)
                        onImageUpload.onImageUpload(url)
                    }
                } else if (state == TransferState.FAILED) {
                    onImageUpload.onImageUploadFailed("Image Upload failed")
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                Log.e("BaseFragment", bytesCurrent.toString() + "/" + bytesTotal + " ")
            }

            override fun onError(id: Int, ex: Exception) {
                onImageUpload.onImageUploadFailed(ex.message ?: "Image Upload failed")
            }
        })
    }


    /**
     * Rotates clockwise by angle degrees and sizes the new bitmap to hold the turned image, so a
     * 4000x3000 bitmap turned by 90 becomes 3000x4000. Filtering smooths the resampled pixels.
     */
    fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(
            source, 0, 0, source.width, source.height,
            matrix, true
        )
    }

    /**
     * Reads the EXIF orientation of the file at photoPath and turns the bitmap to match it. If the
     * EXIF cannot be read, or the tag is normal, undefined or a mirrored value, the same bitmap
     * comes back unrotated. Every branch assigns a bitmap, so the result is never null.
     */
    fun getRotetdBitmap(bitmap: Bitmap, photoPath: String): Bitmap? {
        var ei: ExifInterface?
        try {
            ei = ExifInterface(photoPath)
        } catch (e: IOException) {
            ei = null
            e.printStackTrace()
        }
        var orientation: Int = ExifInterface.ORIENTATION_UNDEFINED
        if (ei != null) {
            orientation = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )
        }

        var rotatedBitmap: Bitmap? = null
        when (orientation) {
            ExifInterface.ORIENTATION_NORMAL -> rotatedBitmap = bitmap

            ExifInterface.ORIENTATION_ROTATE_90 -> rotatedBitmap = rotateImage(bitmap, 90f)

            ExifInterface.ORIENTATION_ROTATE_180 -> rotatedBitmap = rotateImage(bitmap, 180f)

            ExifInterface.ORIENTATION_ROTATE_270 -> rotatedBitmap = rotateImage(bitmap, 270f)

            ExifInterface.ORIENTATION_UNDEFINED -> rotatedBitmap = bitmap

            else -> rotatedBitmap = bitmap
        }
        return rotatedBitmap
    }

    /**
     * Runs with one file. doInBackground overwrites that file in place as a JPEG at quality 50,
     * then onPostExecute uploads it under path plus the file name. For example, path signs/ and
     * file IMG_1.jpg give the key signs/IMG_1.jpg, and the callback receives IMG_1.jpg.
     */
    class ImageCompress(
        var path: String,
        var appContext: Context,
        var onImageUpload: OnImageUpload
    ) :
        AsyncTask<File, Any, File>() {
        override fun doInBackground(vararg file: File?): File {

            // Only file[0] is used. A file that does not decode to a bitmap skips recompression
            // and is uploaded unchanged.
            var bitmap: Bitmap? =
                BitmapFactory.decodeFile(file[0]?.absolutePath)

            // On Samsung devices the EXIF orientation is applied before recompressing
            if (bitmap != null && Build.MANUFACTURER.equals("samsung")) {
                bitmap = getRotetdBitmap(
                    BitmapFactory.decodeFile(file[0]?.absolutePath),
                    file[0]?.absolutePath!!
                )


                if (bitmap != null) {
                    // The file is returned whatever happens while recompressing
                    try {

                        FileOutputStream(file[0]).use { out ->
                            bitmap.compress(
                                Bitmap.CompressFormat.JPEG,
                                50,
                                out
                            )
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Log.e(TAG, e.message!!)
                    } finally {
                        return file[0]?.absoluteFile!!
                    }
                }


            } else {

                // Devices from other makers get the same recompression without any EXIF rotation.
                if (bitmap != null) {

                    try {

                        FileOutputStream(file[0]).use { out ->
                            bitmap.compress(
                                Bitmap.CompressFormat.JPEG,
                                50,
                                out
                            )
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Log.e(TAG, e.message!!)
                    } finally {
                        return file[0]?.absoluteFile!!
                    }
                }

            }

            return file[0]!!.absoluteFile
        }

        override fun onPostExecute(result: File?) {
            super.onPostExecute(result)
            // onPostExecute runs on the main thread, so the upload starts from there. The object
            // is public-read here, not private as in uploads3.
            val observer: TransferObserver = getTransferUtility(appContext).upload(
                MY_BUCKET,
                path + result?.name,
                result,
                CannedAccessControlList.PublicRead
            )
            observer.setTransferListener(object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState) {
                    if (state == TransferState.COMPLETED) {
                        if (result != null && result?.name != null) {
                            // Only the bare file name is reported, not the key or a URL, so
                            // callers must add the path prefix themselves to find the object.
                            onImageUpload.onImageUpload(result?.name!!)
                        }
                    } else if (state == TransferState.FAILED) {
                        onImageUpload.onImageUploadFailed("Image Upload failed")
                    }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {

                }

                override fun onError(id: Int, ex: Exception) {
                    onImageUpload.onImageUploadFailed(ex.message ?: "Image Upload failed")
                }
            })

        }

    }


}
