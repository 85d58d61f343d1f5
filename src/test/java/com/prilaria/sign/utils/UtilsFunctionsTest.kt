/*
 * Exercises utils helpers under Robolectric: the email, null and date helpers, the file check, a
 * download from a local HTTP server, and page rendering of a generated two-page PDF by
 * GetBitmapFromPdf. Every file is written to the app's cache folder. The PDF test blocks on a
 * latch that onPathsReady releases, because execute() may hand back its result later.
 */
package com.prilaria.sign.utils

import android.app.Application
import com.lowagie.text.Document
import com.lowagie.text.Paragraph
import com.lowagie.text.pdf.PdfWriter
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.sun.net.httpserver.HttpServer
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UtilsFunctionsTest {
    private val app = RuntimeEnvironment.getApplication() as Application

    @Test
    fun functionFormsGiveTheExtensionsResults() {
        assertTrue(isEmailValid("ann@mail.example"))
        // An address whose domain part has no dot is rejected.
        assertFalse(isEmailValid("ann@mail"))
        assertEquals("d", nullSafe(null as String?, "d"))
        // With no default given, a null Int comes back as 0.
        assertEquals(0, nullSafe(null as Int?))
        // "2024,3,5" read with "yyyy,MM,d" is 5 March 2024, written with zero padding as
        // "2024-03-05".
        assertEquals("2024-03-05", dateFormatConvert("2024,3,5", "yyyy,MM,d", "yyyy-MM-dd"))
        val file = File(app.cacheDir, "empty.txt").apply { writeText("") }
        // An empty file counts as missing, so isFileExists also needs a non-zero length; writing
        // one byte on the next line flips the answer.
        assertFalse(isFileExists(file.path))
        file.writeText("x")
        assertTrue(isFileExists(file.path))
    }

    @Test
    fun downloadWritesTheServedBytes() {
        // Port 0 lets the system pick a free port, which is read back through server.address.port
        // when building the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Declares a length of 3 and then sends exactly those three bytes, so the saved file must
        // hold 1, 2, 3 and nothing more.
        server.createContext("/doc.pdf") { it.sendResponseHeaders(200, 3); it.responseBody.use { out -> out.write(byteArrayOf(1, 2, 3)) } }
        server.start()
        val target = File(app.cacheDir, "doc.pdf")
        MyFileDownloader.downloadFile("http://127.0.0.1:${server.address.port}/doc.pdf", target)
        // The server is stopped before reading the file, so the check relies on downloadFile
        // having finished writing target when it returns.
        server.stop(0)
        assertArrayEquals(byteArrayOf(1, 2, 3), target.readBytes())
    }

    @Test
    fun everyPdfPageIsRenderedToACachedImage() {
        // PDFBox on Android must load its resources before any document is opened.
        PDFBoxResourceLoader.init(app) // as App.onCreate does
        val pdf = File(app.cacheDir, "two.pdf")
        Document().run {
            PdfWriter.getInstance(this, pdf.outputStream())
            // newPage between the two paragraphs gives the PDF exactly two pages.
            open(); add(Paragraph("one")); newPage(); add(Paragraph("two")); close()
        }
        // The record points at the generated PDF both as a file URI and as a plain path.
        val data = GetDocumentData("", "", pdf.toURI().toString(), 1, "1", 0, 0, 0, 0L, "two", 2, 7, 1, "1", pdf.path, null)
        // The Document_7 cache folder is made before rendering; its number matches the 7 passed in
        // data.
        File(app.cacheDir, "Document_7").mkdirs()
        val done = CountDownLatch(1)
        var paths: List<String> = emptyList()
        // Only onPathsReady matters here; the other callbacks are left empty.
        GetBitmapFromPdf(app, data, object : GetBitmapFromPdf.CallBack {
            override fun onPreExecute() {}
            override fun onPostExecute(bitmapList: List<android.graphics.Bitmap>?) {}
            override fun onError() {}
            override fun onBitMapReady(bitmap: android.graphics.Bitmap, pos: Int) {}
            override fun onPathsReady(pathsList: List<String>) { paths = pathsList; done.countDown() }
        }).execute()
        // await returns false after 60 seconds, so a render that never finishes fails the test
        // rather than hanging it.
        assertTrue(done.await(60, TimeUnit.SECONDS))
        // Two pages must give two paths, each a file that exists and is not empty.
        assertEquals(2, paths.size)
        assertTrue(paths.all { isFileExists(it) })
    }
}
