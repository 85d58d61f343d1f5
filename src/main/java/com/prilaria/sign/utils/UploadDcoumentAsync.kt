/*
 * Turns a set of page images, or an existing PDF file, into an uploaded document. execute runs on
 * its own Thread. It first picks a document name that no stored document uses. It then either
 * counts the pages of the given PDF or writes a new PDF with one image per page, and hands the
 * file path to uploadDocumnet. When the server answers 200, the file and the first-page thumbnail
 * are renamed using the server's path and id, and a GetDocumentData record is saved. The fields
 * size, thumbpath and uniqueName are set during generation and read later by the upload.
 */
package com.prilaria.sign.utils

import android.app.Application
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.util.Log
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.apiHelper.SecurityUtils
import com.prilaria.sign.dbhelper.MyDataBase
import com.prilaria.sign.dbhelper.dao.GetDocumentDao
import com.prilaria.sign.models.EditPhotoModel
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.models.getDocumentModel.UploadDocumentModel
import com.prilaria.sign.utils.PreferenceHelper.get
import com.lowagie.text.Document
import com.lowagie.text.pdf.PdfWriter
import com.tom_roush.pdfbox.pdmodel.PDDocument
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * When filePath is blank, the pages come from bitmapList or editPotList; bitmapList is used if
 * both are set. documentDate defaults to the current Unix time in seconds and is later parsed with
 * toLong, so it must stay numeric.
 */
class UploadDcoumentAsync(
    val application: Application,
    val docName: String,
    var bitmapList: ArrayList<String>? = null,
    val documentSignType: Int,
    val documentType: Int,
    val pkDocumentId: Int,
    val width: Int,
    val documentDate: String = (System.currentTimeMillis() / 1000).toString(),
    val mCallBack: CallBack,
    var editPotList: ArrayList<EditPhotoModel>? = null,
    var mGetDocumentData: GetDocumentData?=null,
    var filePath: String = "",
    var isAWS :Boolean = true,
) {
    /**
     * Page count sent to the server and stored. It stays 0 when neither list is given and filePath
     * is blank.
     */
    private var size: Int = 0
    /**
     * Stays empty when an existing PDF is uploaded, so that record gets an empty thumbnail path.
     */
    private var thumbpath: String = ""
    private val TAG = javaClass.simpleName
    /**
     * Replaced in execute before either branch, so an existing PDF is also sent under the
     * deduplicated name.
     */
    private var uniqueName: String = docName
    private val db: MyDataBase by lazy { MyDataBase.getInstance(application) }
    private val mGetDocumentDao: GetDocumentDao by lazy { db.getDocumentDao() }
    private val prefs: SharedPreferences by lazy { PreferenceHelper.customPrefs(application) }

    /**
     * onPreExecute and the "Generating Pdf..." progress call are made on the worker thread, not
     * the caller's thread.
     */
    fun execute() {
        Thread {
            mCallBack.onPreExecute()
            mCallBack.onProgress("Generating Pdf...")

            if (bitmapList != null) {
                JLog.e(TAG, "bitmapList ${bitmapList!!.size}")
                size = bitmapList!!.size
            } else if (editPotList != null) {
                JLog.e(TAG, "editPotList ${editPotList!!.size}")

                size = editPotList!!.size
            }
            val document = Document()
            JLog.e(TAG, "$ bitmap size $size")
            mGetDocumentDao.allDoumentNames
            // Null names from the DAO are dropped before comparing.
            this@UploadDcoumentAsync.uniqueName = getUniqueName(docName, mGetDocumentDao.allDoumentNamesList.orEmpty().filterNotNull())
            if (filePath.isNotBlank()) {
                // An existing PDF is uploaded as is; only its page count is needed. A file that
                // does not load as a PDF (damaged, or locked with a password) reports onError.
                val pdfDocument = try {
                    PDDocument.load(File(filePath))
                } catch (e: IOException) {
                    mCallBack.onError()
                    return@Thread
                }
                size = pdfDocument.numberOfPages
                pdfDocument.close()
                onPostExecute(filePath)
                return@Thread
            } else {
                // The generated PDF is named after uniqueName, so a second upload of "Scan" writes
                // "Scan (1).pdf" rather than overwriting.
                val thirdPartyDoc = application.getFileName(fileName = "$uniqueName.pdf")
                JLog.e(TAG, "$ bitmap size $size")
                PdfWriter.getInstance(document, FileOutputStream(thirdPartyDoc))
                document.open()
                // With size 0 the document is opened and closed with no pages added.
                for (i in 0..size - 1) {
                    JLog.e(TAG, "$i bitmapL start1")
                    var b: Bitmap? = if (bitmapList != null) {
                        getBitmapFromPath(bitmapList!![i])
                            .apply { Log.e(TAG, "$i bitmapL start2") }
                    } else {
                        // The original path is decoded only for an unedited photo (editType 0)
                        // that has no compressed file. Every other case reads editPath.
                        if (editPotList!![i].editType == 0 && !isFileExists(editPotList!![i].compressPath)) {
                            Log.e(TAG, "$i bitmapL start3")
                            getBitmapCompFromPath(editPotList!![i].path)
                        } else {
                            Log.e(TAG, "$i bitmapL start4")
                            getBitmapFromPath(editPotList!![i].editPath)
                        }
                    }
                    JLog.e(TAG, "$i bitmapL start5")
                    // The thumbnail is saved from a copy of the first page before bitmapToImage
                    // recycles the page bitmap (saveImage recycles the bitmap it is given).
                    if (i == 0) {
                        thumbpath = application.saveImage(b?.copy(Bitmap.Config.ARGB_8888, false))
                    }
                    JLog.e(TAG, "$i bitmapL start7")
                    val image = bitmapToImage(b)
                    // The page size is set before newPage, so each page takes its own image's
                    // dimensions; placing the image at 0,0 makes it fill the page.
                    document.setPageSize(image)
                    document.newPage()
                    image.setAbsolutePosition(0f, 0f)
                    // Each page bitmap is freed before the next one is decoded, so only one full
                    // page stays in memory at a time.
                    if (b != null) {
                        b.recycle()
                        b = null
                    }
                    JLog.e(TAG, "$i image " + image.width + " , " + image.height)
                    document.add(image)
                }
                document.close()
                onPostExecute(thirdPartyDoc)
            }
        }.start()
    }

    /**
     * The counter is always appended to the original name, e.g. "Scan" with "Scan" and "Scan (1)"
     * taken gives "Scan (2)", never "Scan (1) (1)".
     */
    private fun getUniqueName(docName: String, allDoumentNames: List<String>): String {
        JLog.e("getUniqueName", "docName=$docName, size ${allDoumentNames.size}")
        var count = 0
        var name = docName
        // Append " (n)" until the name is not used by any stored document
        while (allDoumentNames.contains(name)) {
            count++
            name = "$docName ($count)"
            JLog.e("getUniqueName", "newName=$name")
        }
        JLog.e("getUniqueName", "uniqueName=$name")
        return name
    }

    fun onPostExecute(result: String?) {
        uploadDocumnet(result!!)
    }

    private fun uploadDocumnet(result: String?) {
        Log.e("uploadDocumnet", result.toString())
        mCallBack.onProgress("Uploading Pdf...")
        var file = File(result)

        // Bytes become megabytes as a Float string; BigDecimal then rounds up to one decimal. For
        // example, 1,100,000 bytes is about 1.049 MB and becomes 1.1, and 100 bytes becomes 0.1.
        var size = (file.length().toFloat() / 1024f / 1024f).toString()
        var sizeFinal = BigDecimal(size).setScale(1, RoundingMode.UP).toDouble()
        JLog.e(TAG, "size=$sizeFinal , path=${file.absoluteFile}")
        val requestBody: RequestBody =
            RequestBody.create(MediaType.parse("application/pdf"), file)
        val fileToUpload: MultipartBody.Part = MultipartBody.Part.createFormData(
            "file",
            file.name,
            requestBody
        )

        var mAPIService = APIManager.getAPIService()
        // The page count passed here is the class field, not the local size string above. A
        // missing auth token is sent as "0".
        var uploadCall: Call<UploadDocumentModel> = mAPIService.uploadDocuments(
            prefs["auth_token", "0"]!!,
            prefs["pk_user_id", 0].nullSafe(),
            RequestBody.create(MediaType.parse("text/plain"), uniqueName),
            documentSignType,
            RequestBody.create(MediaType.parse("text/plain"), documentDate),
            this@UploadDcoumentAsync.size,
            pkDocumentId,
            RequestBody.create(MediaType.parse("text/plain"), SecurityUtils.nonce),
            sizeFinal.toString(),
            RequestBody.create(MediaType.parse("text/plain"), SecurityUtils.timestamp),
            RequestBody.create(MediaType.parse("text/plain"), prefs["email", ""].nullSafe()),
            documentType,
            fileToUpload
        )
        uploadCall.enqueue(object : Callback<UploadDocumentModel> {
            override fun onResponse(
                call: Call<UploadDocumentModel>?,
                response: Response<UploadDocumentModel>?
            ) {
                JLog.e(TAG, "responce ${response!!.code()}")
                // Only status 200 counts as success; any other code reports onError.
                if (response.code() == 200) {
                    mCallBack.onProgress("Save Pdf...")
                    try {
                        // The local name is the last segment of the server path, e.g.
                        // ".../docs/ab12.pdf" gives "Document_ab12.pdf".
                        val name = response.body()!!.dataDict.documentPath
                            .substring(response.body()!!.dataDict.documentPath.lastIndexOf('/') + 1)
                        val savedDocumentPath = application.getFileName(fileName = "Document_$name")
                        // The uploaded file is moved to the saved path, including a file passed in
                        // through filePath.
                        file.renameTo(File(savedDocumentPath))
                        // The page images cached from the document's old content are dropped
                        File(application.cacheDir, "Document_${response.body()!!.dataDict.pkDocumentId}").deleteRecursively()

                        val savedThumbPath: String
                        // The thumbnail is keyed by the server's document id, so a re-upload of
                        // the same id reuses that name.
                        if (isFileExists(thumbpath)) {
                            savedThumbPath = application.getFileName(fileName = "Document_${response.body()!!.dataDict.pkDocumentId}.png")
                            File(thumbpath).renameTo(File(savedThumbPath))
                        } else {
                            savedThumbPath = ""
                        }


                        // documentDate is stored both as a string and as a number; the three zero
                        // arguments are passed as fixed values for a new upload.
                        val mGetDocumentData = GetDocumentData(
                            prefs["name", ""].nullSafe(),
                            documentDate,
                            response.body()!!.dataDict.documentPath,
                            documentSignType,
                            documentType.toString(),
                            0,
                            0,
                            0,
                            documentDate.toLong(),
                            uniqueName,
                            this@UploadDcoumentAsync.size,
                            response.body()!!.dataDict.pkDocumentId,
                            prefs["pk_user_id", 0].nullSafe(),
                            sizeFinal.toString(),
                            savedDocumentPath,
                            savedThumbPath
                        )
                        // The record is saved before the caller gets it through onPostExecute.
                        savePdf(application, mGetDocumentData)
                        JLog.e(TAG, "insert=${response.code()}")
                        mCallBack.onPostExecute(mGetDocumentData)
                    } catch (e: Exception) {
                        JLog.e(TAG, "save ${e.localizedMessage}")
                        mCallBack.onError()
                    }
                } else {
                    mCallBack.onError()
                }
            }

            // Network or conversion failures reach here instead of onResponse.
            override fun onFailure(call: Call<UploadDocumentModel>?, t: Throwable?) {
                JLog.e(TAG, "error ${t!!.localizedMessage}")
                mCallBack.onError()
            }
        })
    }

    /**
     * execute calls onPreExecute and the generation progress on its worker thread. onPostExecute
     * and onError are reached once per run, except when the upload does not return 200; the upload
     * steps report through these callbacks.
     */
    interface CallBack {
        fun onPreExecute()
        fun onProgress(message: String)
        fun onPostExecute(data: GetDocumentData)
        fun onAWSDocumentUpload(path: String)
        fun onError()
    }
}
