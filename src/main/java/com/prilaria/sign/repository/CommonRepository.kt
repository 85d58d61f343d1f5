/*
 * Refreshes and clears locally stored upload-image and document data. getAllDataFromServer must
 * run before either lazy network repository is touched, because each one dereferences a nullable
 * field with !! on first access. deletAllData runs both DAO deletes off the main thread.
 */
package com.prilaria.sign.repository

import android.app.Application
import android.os.AsyncTask
import com.prilaria.sign.dbhelper.MyDataBase
import com.prilaria.sign.dbhelper.dao.CommoneDao
import com.prilaria.sign.repository.networkRepository.GetDocumentNetworkRepo
import com.prilaria.sign.repository.networkRepository.GetUploadedImagesRepository

class CommonRepository(val application: Application) {

    private var mRepository: UploadImageDataRepository? = null
    /**
     * Built on first access from the current mRepository, and reused for every later call.
     */
    private val getImagesRepository: GetUploadedImagesRepository by lazy {
        GetUploadedImagesRepository(application, mRepository!!)
    }

    private var mGetDocumentRepository: GetDocumentRepository? = null
    private val mGetDocumentNetworkRepo: GetDocumentNetworkRepo by lazy {
        GetDocumentNetworkRepo(application, mGetDocumentRepository!!)
    }

    /**
     * Resolved eagerly, so the database instance is obtained as soon as this repository is
     * constructed.
     */
    private val mCommoneDao: CommoneDao = MyDataBase.getInstance(application).commoneDao()



    fun getAllDataFromServer() {

        // Each call assigns fresh instances, but the lazy repositories keep whichever instances
        // existed at their first access.
        mRepository = UploadImageDataRepository(application, 0)
        mGetDocumentRepository = GetDocumentRepository(application)

        getImagesRepository.getUplodeImage(uploadType = "1", replace = true)
        getImagesRepository.getUplodeImage(uploadType = "2", replace = true)
        getImagesRepository.getUplodeImage(uploadType = "3", replace = true)
        mGetDocumentNetworkRepo.getDocument(replace = true)

    }

    fun deletAllData(){
        // Fire-and-forget: no callback signals when the deletes finish.
        deleteAsyncTask(mCommoneDao).execute()
    }



    @Suppress("DEPRECATION")
    private inner class deleteAsyncTask constructor(private val mAsyncTaskDao: CommoneDao) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg voids: Void): Void? {
            // Both deletes run in sequence on the same background thread.
            mAsyncTaskDao.deleteUploadImageDao()
            mAsyncTaskDao.deleteGetDocument()
            return null
        }
    }



}
