/*
 * Keeps downloaded copies of uploaded images in step with records in the UploadImageDao. Each
 * write starts its own background thread. For inserts and updates, that thread first makes sure a
 * local copy of imagePath exists under an "Uploaded_" name from application.getFileName, then
 * writes the record. Deletes remove the local file before the record. Reads go through one
 * LiveData chosen at construction by uploadType. The threads are not ordered against each other,
 * so an insert followed at once by a delete of the same item may run in either order.
 */
package com.prilaria.sign.repository

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import com.prilaria.sign.dbhelper.MyDataBase
import com.prilaria.sign.dbhelper.dao.UploadImageDao
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.utils.MyFileDownloader
import com.prilaria.sign.utils.getFileName
import com.prilaria.sign.utils.isFileExists
import java.io.File

class UploadImageDataRepository(
    val application: Application,
    val uploadType: Int = 0
) {
    private val mUploadImageDao: UploadImageDao = MyDataBase.getInstance(application).uploadImages()
    /**
     * Chosen once when the repository is built: uploadType 1, 2 and 3 map to the sign, initials
     * and stamp queries, and 0 or any other value gets the all-images query; uploadType is a val,
     * so the choice never changes.
     */
    val allUploadImageDatas: LiveData<List<UploadImageData>>
            = when(uploadType){
        1 -> {
            val images = mUploadImageDao.getAllSign()
            Log.e("repos","1repos"+uploadType)
            images
        }
        2 -> {
            val images = mUploadImageDao.getAllInitials()
            Log.e("repos","2repos"+uploadType)
            images
        }
        3 -> {
            val images = mUploadImageDao.getAllStamp()
            Log.e("repos","3repos"+uploadType)
            images
        }
        else -> {
            val images = mUploadImageDao.getAllImages()
            Log.e("repos","4repos"+uploadType)
            images
        }
    }

    /**
     * With replace true the image is downloaded again even if a copy exists, and the record is
     * written with insertReplace instead of insert.
     */
    fun insert(data : UploadImageData?, replace: Boolean = false) {
        insertAsyncTask(mUploadImageDao,replace,data)
    }

    fun insert(uploadImageData: List<UploadImageData>, replace: Boolean = false) {
        insertAllData(mUploadImageDao,replace,uploadImageData)
    }

    fun delete(list: List<UploadImageData>) {
        // Starts one thread per item, so the deletions finish in no fixed order.
        for (data in list){
            deleteAsyncTask(mUploadImageDao,data)
        }
    }

    fun delete(data: UploadImageData) {
        deleteAsyncTask(mUploadImageDao,data)
    }

    fun upDateImage(uploadImageData: UploadImageData) {
        UpdateAsyncTask(mUploadImageDao,uploadImageData)
    }

    private fun insertAsyncTask(dao: UploadImageDao, isReplace: Boolean = false, data : UploadImageData?) {
        Thread {
            // Takes the text after the last '/', e.g. "img/sig.png" gives "sig.png", stored as
            // "Uploaded_sig.png"; a path with no '/' gives lastIndexOf -1, so the whole path is
            // used.
            val fileName = data!!.imagePath.substring(data.imagePath.lastIndexOf('/') + 1)
            val destinationLocation = application.getFileName(fileName = "Uploaded_$fileName")
            val existedFile = File(destinationLocation)
            // Downloads only when no copy exists, the copy is empty, or replace was asked;
            // otherwise the file is kept and localPath stays whatever the record already held.
            if (!existedFile.exists() || existedFile.length() == 0L || isReplace) {
                MyFileDownloader.downloadFile(data.imagePath, existedFile)
                data.localPath = destinationLocation
            }
            if (isReplace) {
                dao.insertReplace(data)
            } else {
                dao.insert(data)
            }
        }.start()
    }

    private fun insertAllData(dao: UploadImageDao, isReplace: Boolean = false, data : List<UploadImageData>) {
        Thread {
            // Records with isGeneral equal to 1 are neither downloaded nor inserted.
            data.filter { it.isGeneral != 1 }
                .forEach {
                val fileName = it.imagePath.substring(it.imagePath.lastIndexOf('/') + 1)
                val destinationLocation = application.getFileName(fileName = "Uploaded_$fileName")
                val existedFile = File(destinationLocation)
                if (!existedFile.exists() || existedFile.length() == 0L || isReplace) {
                    MyFileDownloader.downloadFile(it.imagePath, existedFile)
                    it.localPath = destinationLocation
                }
                if (isReplace) {
                    dao.insertReplace(it)
                } else {
                    dao.insert(it)
                }
            }
        }.start()
    }

    private fun UpdateAsyncTask(dao: UploadImageDao, data : UploadImageData) {
        Thread {
            // Records with isGeneral equal to 1 are skipped entirely, including the DAO update.
            if(data.isGeneral != 1) {
                val fileName = data.imagePath.substring(data.imagePath.lastIndexOf('/') + 1)
                val destinationLocation = application.getFileName(fileName = "Uploaded_$fileName")
                val existedFile = File(destinationLocation)
                // There is no replace flag here, so an existing non-empty copy is never refreshed
                // on update.
                if (!existedFile.exists() || existedFile.length() == 0L ) {
                    MyFileDownloader.downloadFile(data.imagePath, existedFile)
                    data.localPath = destinationLocation
                }
                dao.updateImages(data)
            }
        }.start()
    }

    /**
     * Deletes each local file, then removes all rows in one deleteData call by pkUploadId, logging
     * what the DAO returns.
     */
    private fun deleteALLAsyncTask(dao: UploadImageDao, data: List<UploadImageData>?) {
        Thread {
            val idsArray = ArrayList<Int>()
            data!!.forEach {
                if (isFileExists(it.localPath)) File(it.localPath).delete()
                idsArray.add(it.pkUploadId)
            }
            Log.e("DATABASE", "DATABASE=" + dao.deleteData(idsArray))
        }.start()
    }

    private fun deleteAsyncTask(dao: UploadImageDao, data: UploadImageData?) {
        Thread {
            // The file is checked before deletion, so a missing localPath file still lets the row
            // be deleted.
            if (isFileExists(data!!.localPath)) File(data.localPath).delete()
            dao.deleteImages(data)
        }.start()
    }
}
