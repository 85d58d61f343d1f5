/*
 * Turns a document's PDF into one PNG file per page on a background thread and hands the list of
 * file paths to a CallBack. execute() first looks for page images saved earlier in a folder named
 * after pkDocumentId and renders only the missing pages. Otherwise it finds or downloads the PDF,
 * updates the shared GetDocumentData's path, size and thumbnail, and renders every page with
 * PdfBox. savePagesFromPdf() repeats the load, download and render steps and is started only when
 * execute() itself throws. Either way the callback runs on the worker thread, not on the caller's
 * thread.
 */
package com.prilaria.sign.utils

import android.app.Application
import android.content.Context
import android.graphics.Bitmap

import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer

import java.io.File
import java.io.IOException

/**
 * The worker thread reads and writes the same GetDocumentData instance, so its path, size and
 * thumb can change after execute() has returned.
 */
class GetBitmapFromPdf(
    val application: Application,
    val mGetDocumentData: GetDocumentData,
    val mCallBack: CallBack
) {
    /**
     * Returns at once. The result arrives only through mCallBack.onPathsReady, which is called at
     * the end of whichever branch the worker takes.
     */
    fun execute() {
        try {
            val thread = Thread(Runnable {
                val pathsList: MutableList<String> = ArrayList()
                JLog.e("GetBitmapFromPdf1", "document")
                JLog.e("GetBitmapFromPdf10", "document=" + mGetDocumentData.pkDocumentId)
                JLog.e("GetBitmapFromPdf10", "document=" + isFileExists(mGetDocumentData.path))
                JLog.e("GetBitmapFromPdf13", "document=")
                // This is the folder checked for earlier renders. For pkDocumentId 42 it is the
                // cache directory plus Document_42.
                val fileTemp = File(application.cacheDir.absolutePath + File.separator + "Document_" + mGetDocumentData.pkDocumentId)
                JLog.e("GetBitmapFromPdf14", "document")
                JLog.e("GetBitmapFromPdf15", "document=" + fileTemp.exists())
                JLog.e("GetBitmapFromPdf16", "document")
                // Reuse the cached page images when the document was rendered before
                if (fileTemp.exists() && isFileExists(mGetDocumentData.path)) {
                    JLog.e("GetBitmapFromPdf11", "document")
                    // Uses the page count stored in GetDocumentData rather than reopening the PDF,
                    // so a count of zero yields an empty list.
                    for (i in 0 until mGetDocumentData.getPages()) {
                        JLog.e("GetBitmapFromPdf2", "document")
                        // Built from the same folder and file names that are later passed to
                        // saveCacheImage, so a page saved earlier is found again. For id 42 and
                        // page 3 it ends in Document_42/42_3.png.
                        val imagePath = fileTemp.absolutePath + File.separator + mGetDocumentData.pkDocumentId + "_" + i + ".png"
                        if (isFileExists(imagePath)) {
                            pathsList.add(imagePath)
                            JLog.e("GetBitmapFromPdf3", "document")
                        } else {
                            JLog.e("GetBitmapFromPdf4", "document")
                            // Renders only the missing page i. Its bitmap is written out and
                            // recycled before the next index, so one page bitmap is held at a
                            // time.
                            val returnBitmap = getThumbFromPdf(mGetDocumentData.path!!, i)
                            val path = saveCacheImage(
                                application,
                                returnBitmap,
                                "Document_" + mGetDocumentData.pkDocumentId,
                                mGetDocumentData.pkDocumentId.toString() + "_" + i + ".png"
                            )
                            JLog.e("GetBitmapFromPdf5", "document")
                            returnBitmap!!.recycle()
                            pathsList.add(path)
                            JLog.e("GetBitmapFromPdf6", "document")
                            JLog.e("GetBitmapFromPdf7", "document")
                        }
                    }
                    // Paths are in page order, because each index adds exactly one entry.
                    mCallBack.onPathsReady(pathsList)
                } else {
                    JLog.e("savePagesFromPdf", "execute: ")
                    val bitmapList: MutableList<String> = ArrayList()
                    JLog.e("savePagesFromPdf", "2 ")
                    // Keeps the text after the last '/', so "a/b/c.pdf" gives "c.pdf". With no
                    // '/', lastIndexOf is -1 and the whole string is kept.
                    val name = mGetDocumentData.documentPath.substring(mGetDocumentData.documentPath.lastIndexOf('/') + 1)
                    val fileName = application.getFileName(fileName = "Document_$name")
                    var document: PDDocument? = null
                    JLog.e("savePagesFromPdf", "3 ")
                    val file = File(fileName)
                    JLog.e("savePagesFromPdf", "4 ")
                    // A complete local file skips the download and becomes the path; a missing or
                    // empty one is downloaded. The thumbnail is rebuilt only when it is missing or
                    // blank.
                    if (file.exists() && file.length() != 0L) {
                        // The local file replaces whatever path was stored, so the later PDF load
                        // reads this copy.
                        mGetDocumentData.setPath(fileName)
                        if (mGetDocumentData.getThumb() == null || mGetDocumentData.getThumb()!!.isBlank() || !File(mGetDocumentData.getThumb()!!).exists()) {
                            JLog.e("savePagesFromPdf", "6 ")
                            val bitmap = getThumbFromPdf(mGetDocumentData.getPath()!!)
                            val path = application.saveImage(
                                bitmap,
                                fileName = "Document_" + mGetDocumentData.pkDocumentId + ".png"
                            )
                            mGetDocumentData.setThumb(path)
                        }
                    } else {
                        JLog.e("savePagesFromPdf", "5 ")
                        // The size and thumbnail below are taken from the file as it stands once
                        // downloadFile returns.
                        MyFileDownloader.downloadFile(mGetDocumentData.documentPath, file)
                        mGetDocumentData.setPath(fileName)
                        // Size in kilobytes as text: 1536 bytes gives "1.5" and 2048 bytes gives
                        // "2.0".
                        mGetDocumentData.setSize((file.length().toFloat() / 1024).toString())
                        val bitmap = getThumbFromPdf(mGetDocumentData.getPath()!!)
                        val path = application.saveImage(
                            bitmap,
                            fileName = "Document_" + mGetDocumentData.pkDocumentId + ".png"
                        )
                        mGetDocumentData.setThumb(path)
                    }
                    JLog.e("savePagesFromPdf", "8 ")
                    try {
                        // A load failure is only logged. The document stays null and the callback
                        // receives an empty list.
                        document = PDDocument.load(File(mGetDocumentData.getPath()!!))
                        JLog.e("savePagesFromPdf", "7 ")
                    } catch (e: IOException) {
                        JLog.e("savePagesFromPdf", "IOException: " + e.localizedMessage)
                    }
                    JLog.e("GetBitmapFromPdf", "document =" + (document == null))
                    if (document != null) {
                        val pdfRenderer = PDFRenderer(document)
                        JLog.e("GetBitmapFromPdf", "numberOfPages =" + document.numberOfPages)
                        // This branch renders every page in the PDF, whatever getPages() reports.
                        // A page that fails to render or save leaves the list empty, as a PDF that
                        // fails to load does.
                        try {
                            for (i in 0 until document.numberOfPages) {
                                // renderImage(i) with no scale argument uses PdfBox's default
                                // scale of 1. Each bitmap is recycled after saving, so pages are
                                // not all held in memory together.
                                val bitmap = pdfRenderer.renderImage(i)
                                // Saved under the same names the cached branch checks, so the next
                                // execute() for this document can reuse them.
                                val path = saveCacheImage(
                                    application,
                                    bitmap,
                                    "Document_" + mGetDocumentData.pkDocumentId,
                                    mGetDocumentData.pkDocumentId.toString() + "_" + i + ".png"
                                )
                                bitmapList.add(path)
                                bitmap.recycle()
                                JLog.e("GetBitmapFromPdf", "retunr document =$i")
                            }
                        } catch (e: Exception) {
                            JLog.e("savePagesFromPdf", "Exception: " + e.localizedMessage)
                            bitmapList.clear()
                        }
                        // Closed whether or not rendering failed, because the catch above swallows
                        // the exception.
                        document.close()
                    }
                    mCallBack.onPathsReady(bitmapList)
                }
            })
            thread.start()
        } catch (ex: Exception) {
            JLog.e("savePagesFromPdf", "1" + "Exception: " + ex.localizedMessage)
            val thread = Thread { savePagesFromPdf() }
            thread.start()
            JLog.e("savePagesFromPdf", "Exception: " + ex.localizedMessage)
        }
    }

    /**
     * Tries to load the PDF from the current path first. Only if that throws IOException does it
     * locate or download the file, then it renders every page as execute()'s second branch does.
     * Its page files are named Document_<i>.png, not the <id>_<i>.png names that execute()'s
     * cached branch looks for.
     */
    private fun savePagesFromPdf() {
        val bitmapList: MutableList<String> = ArrayList()
        var document: PDDocument? = null
        try {
            document = PDDocument.load(File(mGetDocumentData.getPath()!!))
            JLog.e("savePagesFromPdf", "1 ")
        } catch (e: IOException) {
            JLog.e("savePagesFromPdf", "2 ")
            JLog.e("savePagesFromPdf", "1" + "IOException: " + e.localizedMessage)
            val name = mGetDocumentData.documentPath.substring(mGetDocumentData.documentPath.lastIndexOf('/') + 1)
            val fileName = application.getFileName(fileName = "Document_$name")
            val file = File(fileName)
            if (file.exists() && file.length() != 0L) {
                mGetDocumentData.setPath(fileName)
                if (mGetDocumentData.getThumb() == null || mGetDocumentData.getThumb()!!.isBlank() || !File(mGetDocumentData.getThumb()!!).exists()) {
                    val bitmap = getThumbFromPdf(mGetDocumentData.getPath()!!)
                    val path = application.saveImage(
                        bitmap,
                        fileName = "Document_" + mGetDocumentData.pkDocumentId + ".png"
                    )
                    mGetDocumentData.setThumb(path)
                }
            } else {
                MyFileDownloader.downloadFile(mGetDocumentData.documentPath, file)
                mGetDocumentData.setPath(fileName)
                mGetDocumentData.setSize((file.length().toFloat() / 1024).toString())
                val bitmap = getThumbFromPdf(mGetDocumentData.getPath()!!)
                val path = application.saveImage(
                    bitmap,
                    fileName = "Document_" + mGetDocumentData.pkDocumentId + ".png"
                )
                mGetDocumentData.setThumb(path)
            }
            // Second attempt once the file is in place. A further IOException leaves document
            // null, and an empty list is reported.
            try {
                document = PDDocument.load(File(mGetDocumentData.getPath()!!))
            } catch (e: IOException) {
                JLog.e("savePagesFromPdf", "IOException: " + e.localizedMessage)
            }
        }
        JLog.e("GetBitmapFromPdf", "document =" + (document == null))
        if (document != null) {
            val pdfRenderer = PDFRenderer(document)
            JLog.e("GetBitmapFromPdf", "numberOfPages =" + document.numberOfPages)
            try {
                for (i in 0 until document.numberOfPages) {
                    val bitmap = pdfRenderer.renderImage(i)
                    val path = saveCacheImage(
                        application,
                        bitmap,
                        "Document_" + mGetDocumentData.pkDocumentId,
                        "Document_$i.png"
                    )
                    bitmapList.add(path)
                    bitmap.recycle()
                    JLog.e("GetBitmapFromPdf", "retunr document =$i")
                }
            } catch (e: Exception) {
                JLog.e("savePagesFromPdf", "Exception: " + e.localizedMessage)
                bitmapList.clear()
            }
            document.close()
        }
        mCallBack.onPathsReady(bitmapList)
    }

    /**
     * Only onPathsReady is invoked in this file. Implementers must still supply the other four
     * methods.
     */
    interface CallBack {
        fun onPreExecute()
        fun onPostExecute(bitmapList: List<Bitmap>?)
        fun onError()
        fun onBitMapReady(bitmap: Bitmap, pos: Int)
        fun onPathsReady(pathsList: List<String>)
    }
}

/**
 * Private accessors over GetDocumentData's pages, thumb, path and size properties, visible only in
 * this file.
 */
private fun GetDocumentData.getPages() = pages
private fun GetDocumentData.getThumb() = thumb
private fun GetDocumentData.getPath() = path
private fun GetDocumentData.setThumb(value: String) { thumb = value }
private fun GetDocumentData.setPath(value: String) { path = value }
private fun GetDocumentData.setSize(value: String) { size = value }
