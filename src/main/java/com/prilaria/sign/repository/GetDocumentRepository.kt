/*
 * Keeps a local table of document rows in step with the documents they point at. Callers read rows
 * through LiveData from the DAO, and each write starts its own background thread. For downloads,
 * single inserts and updates, that thread first fetches the file named by documentPath into app
 * storage when needed, records its path and size, and makes a PNG thumbnail from it before the DAO
 * write. The bulk insert path fetches nothing and only compares lastUpdatedAt. The shared
 * isDownloading flag stops a second whole-list download from starting while one is marked running.
 */
package com.prilaria.sign.repository

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import com.prilaria.sign.dbhelper.MyDataBase
import com.prilaria.sign.dbhelper.dao.GetDocumentDao
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.MyFileDownloader
import com.prilaria.sign.utils.getFileName
import com.prilaria.sign.utils.getThumbFromPdf
import com.prilaria.sign.utils.isFileExists
import com.prilaria.sign.utils.saveImage
import java.io.File

/**
 * The search value is handed to getAllDocument once, while the object is built, so allDocumentData
 * follows that one value for the repository's lifetime.
 */
class GetDocumentRepository(val application: Application, val search: String = "%%") {

    private val mGetDocumentDao = MyDataBase.getInstance(application).getDocumentDao()

    /**
     * download() reads this LiveData's current value, so it works on whatever list the LiveData
     * holds at the moment it is called.
     */
    var allDocumentData: LiveData<List<GetDocumentData>> = mGetDocumentDao.getAllDocument(search)
    var allDocumentNames: LiveData<List<String>> = mGetDocumentDao.allDoumentNames as LiveData<List<String>>

    /**
     * Both overloads return at once; the DAO work happens later on a new thread, so callers cannot
     * rely on the rows being written when the call returns.
     */
    fun insert(getDocumentDatas: List<GetDocumentData>, replace: Boolean = false) {
        insertALLAsyncTask(mGetDocumentDao, replace, getDocumentDatas)
    }

    fun insert(getDocumentData: GetDocumentData, replace: Boolean = false)
    {
        insertAsyncTask(mGetDocumentDao, replace, getDocumentData)
    }

    fun update(getDocumentData: GetDocumentData)
    {
        updateAsyncTask(mGetDocumentDao, getDocumentData)
    }

    fun delete(data: GetDocumentData)
    {
        deleteAsyncTask(mGetDocumentDao, data)
    }

    fun getDocument(id:Int): LiveData<GetDocumentData>? {
        return mGetDocumentDao.getDocument(id) as LiveData<GetDocumentData>?
    }

    private var isDownloading=false;
    /**
     * Checks the flag here and again inside downloadAsyncTask; the flag itself is only set once
     * the worker thread runs.
     */
    fun download() {
        if(!isDownloading) {
            downloadAsyncTask(mGetDocumentDao, true, allDocumentData.value)
        }
    }
    /**
     * Runs the same fetch-if-needed steps as update and ends with an update of the row, not an
     * insert.
     */
    fun download(getDocumentData: GetDocumentData) {
        updateAsyncTask(mGetDocumentDao, getDocumentData)
    }

    private fun downloadAsyncTask(mAsyncTaskDao: GetDocumentDao, isReplace: Boolean = true, data:List<GetDocumentData>?) {
        if(isDownloading)
            return
        val task=Thread{
            try {
                isDownloading=true
                // A null list throws here; the empty catch below swallows it, and the flag is
                // still cleared after the try.
                data!!.forEach {
                    // The local name keeps only the text after the last '/', e.g. "docs/a.pdf"
                    // gives "Document_a.pdf". With no '/', lastIndexOf gives -1, so the whole
                    // documentPath is used.
                    val path=application.getFileName(fileName = "Document_"+it.documentPath.substring(it.documentPath.lastIndexOf('/') + 1))
                    val file=File(path)
                    // Fetched when the local copy is missing or empty, or the row does not point at it yet.
                    if(!file.exists() || file.length()==0L || it.path != path) {
                        MyFileDownloader.downloadFile(it.documentPath, file)
                        it.path = path
                        // Size is stored as kilobytes in text form, e.g. a 2048-byte file gives
                        // "2.0".
                        it.size=(file.length().toFloat()/1024).toString()
                        var image=getThumbFromPdf(it.path!!)
                        it.thumb= application.saveImage(image, fileName = "Document_"+it.pkDocumentId+".png")
                    }

                    // Rebuilds the thumbnail even when the file was not fetched again, if the
                    // stored thumb path is null, blank or names a file that is gone.
                    if (it.thumb == null || it.thumb!!.isBlank() || !(File(it.thumb!!).exists())) {
                        var image=getThumbFromPdf(it.path!!)
                        it.thumb = application.saveImage(image, fileName = "Document_"+it.pkDocumentId+".png")
                    }
                    if (isReplace) {
                        mAsyncTaskDao.update(it)
                    } else {
                        mAsyncTaskDao.update(it)
                    }
                    JLog.e("GetDocumentRepository", "download=" + it.thumb)
                }
                JLog.e("GetDocumentRepository", "3insert=" + data!!.size)
            } catch (ex: Exception) {
            }
            // Runs after the try block, whether the loop finished or threw, so a later download()
            // can start again.
            isDownloading=false
        }
        task.start()
    }

    private fun insertALLAsyncTask(mAsyncTaskDao: GetDocumentDao, isReplace: Boolean = false, data: List<GetDocumentData>) {
        val task=Thread {
            try {
                JLog.e("GetDocumentRepository", "2insert=" + data.size)

                data.forEach {
                    // Looks up each row by its id. Absent rows are inserted, and present rows are
                    // rewritten only when lastUpdatedAt differs. No file or thumbnail is fetched
                    // on this path.
                    var docu=mAsyncTaskDao.getDocumentFromId(it.pkDocumentId)
                    if(docu==null){
                        mAsyncTaskDao.insert(it)
                    }
                    else{
                        if(docu.lastUpdatedAt!=it.lastUpdatedAt){
                            mAsyncTaskDao.update(it)
                        }
                    }
                }
                JLog.e("GetDocumentRepository", "3insert=" + data.size)
            } catch (ex: Exception) {
            }
        }
        task.start()
    }

    private fun insertAsyncTask(mAsyncTaskDao: GetDocumentDao, isReplace: Boolean = false, data: GetDocumentData) {
        val task=Thread {
            try {
                // The same naming and fetch condition as the download loop, applied to one row.
                // The row object itself is changed in place before it is saved.
                val path=application.getFileName(fileName = "Document_"+data.documentPath.substring(data.documentPath.lastIndexOf('/') + 1))
                val file=File(path)
                if(!file.exists() || file.length()==0L || data.path != path) {
                MyFileDownloader.downloadFile(data.documentPath, file)
                data.path = path
                data.size=(file.length().toFloat()/1024).toString()
                var image=getThumbFromPdf(data.path!!)
                data.thumb= application.saveImage(image, fileName = "Document_"+data.pkDocumentId+".png")
                }

                if (data.thumb == null || data.thumb!!.isBlank() || !File(data.thumb!!).exists()) {
                    var image=getThumbFromPdf(data.path!!)
                    data.thumb = application.saveImage(image, fileName = "Document_"+data.pkDocumentId+".png")
                }
                // replace picks insertOrReplace over a plain insert, so an existing row with the
                // same key can be overwritten.
                if (isReplace) {
                    mAsyncTaskDao.insertOrReplace(data)
                } else {
                    mAsyncTaskDao.insert(data)
                }
                JLog.e("GetDocumentRepository", "1insert=" + data.size)
            } catch (ex: Exception) {
            }
        }
        task.start()
    }


    /**
     * Shared by update() and download(GetDocumentData): it fetches if needed, rebuilds a missing
     * thumbnail, then writes with update, so the row must already exist to be changed.
     */
    private fun updateAsyncTask(mAsyncTaskDao: GetDocumentDao, data: GetDocumentData) {
        val task=Thread {
            try {
                val path=application.getFileName(fileName = "Document_"+data.documentPath.substring(data.documentPath.lastIndexOf('/') + 1))
                val file=File(path)
                if(!file.exists() || file.length()==0L || data.path != path) {
                    MyFileDownloader.downloadFile(data.documentPath, file)
                    data.path = path
                    data.size=(file.length().toFloat()/1024).toString()
                    var image=getThumbFromPdf(data.path!!)
                    data.thumb= application.saveImage(image, fileName = "Document_"+data.pkDocumentId+".png")
                }

                if (data.thumb == null || data.thumb!!.isBlank() || !File(data.thumb!!).exists()) {
                    var image=getThumbFromPdf(data.path!!)
                    data.thumb = application.saveImage(image, fileName = "Document_"+data.pkDocumentId+".png")
                }
                mAsyncTaskDao.update(data)
                JLog.e("GetDocumentRepository", "2insert=" + data.size)
            } catch (ex: Exception) {
            }
        }
        task.start()
    }

    private fun deleteAsyncTask(mAsyncTaskDao: GetDocumentDao, data: GetDocumentData) {
        val task=Thread {
            try {
                // A null path or thumb (a row not fetched yet) has no file to remove; the row goes
                // all the same.
                if (isFileExists(data.path))
                    File(data.path!!).delete()
                if (isFileExists(data.thumb))
                    File(data.thumb!!).delete()

                // The row is removed by its id after the files. If anything earlier throws, the
                // catch skips this step and the row stays.
                mAsyncTaskDao.deleteDocument(data.pkDocumentId)

            } catch (ex: Exception) {
            }
        }
        task.start()
    }

    fun getSearch(search: String) {

    }
}
