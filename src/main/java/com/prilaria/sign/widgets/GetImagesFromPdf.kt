package com.prilaria.sign.widgets

import android.graphics.Bitmap
import android.os.AsyncTask
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import java.io.File

/**
 * Renders the first page of the PDF at [path] with PDFBOX on an AsyncTask
 * and sends the bitmap through the custom callback
 */
class GetImagesFromPdf(val path :String ,val callback : callBack) : AsyncTask<String,Void,String>() {
    private var bitmap: Bitmap? = null

    interface callBack{
        fun bitmapReady(bitmap: Bitmap)
    }

    /**
     * Runs on a worker thread, so bitmapReady is also called off the main thread and must post to
     * the UI before touching views.
     */
    override fun doInBackground(vararg args: String?): String {
        val file = File(path)
        var document = PDDocument.load(file)
        var pdfRenderer = PDFRenderer(document)
        // Index 0 is the first page; no other page is rendered.
        bitmap = pdfRenderer.renderImage(0)

        //-- run the interface callback to get the bitmap when bitmap is ready
        callback.bitmapReady(bitmap!!)

        // Closed only after the callback has returned.
        document.close()
        return ""
     }

}
