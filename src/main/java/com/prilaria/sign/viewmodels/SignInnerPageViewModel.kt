/*
 * Wraps an UploadImageDataRepository opened with the number 1 and passes the matching string "1"
 * to the network repository, so the view sees one LiveData list while server fetches and deletions
 * target the same set. Construction builds the local repository, keeps its list, then starts a
 * server fetch. Later calls write through the local repository, and delete also goes to the
 * server.
 */
package com.prilaria.sign.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.repository.UploadImageDataRepository
import com.prilaria.sign.repository.networkRepository.GetUploadedImagesRepository

class SignInnerPageViewModel(application: Application) : AndroidViewModel(application){

    internal var mRepository: UploadImageDataRepository? = null

    /**
     * Built on first read from mRepository, so it must not be read before init assigns
     * mRepository; the first read happens inside getUploadeImageFromServer, after that assignment.
     */
    val getImagesRepository: GetUploadedImagesRepository by lazy {
        GetUploadedImagesRepository(application,mRepository!!)
    }

    private var mAllImages: LiveData<List<UploadImageData>>? = null


    init {
        mRepository = UploadImageDataRepository(application, 1)
        mAllImages = mRepository!!.allUploadImageDatas
        getUploadeImageFromServer()
    }


    /**
     * To get the listing of all the images from the server
     */

    private fun getUploadeImageFromServer() {

        getImagesRepository.getUplodeImage("1")
    }

    val allImages: LiveData<List<UploadImageData>>
        get() = mAllImages!!

    fun insert(data: UploadImageData?) {
        mRepository!!.insert(data)
    }

    fun delete(data: List<UploadImageData>) {
        mRepository!!.delete(data)
        // After the local delete, the same list is deleted on the server under the same "1" key
        // used for the fetch.
        getImagesRepository.deleteImages("1",  data)

    }

    fun updateImage(uploadImageData: UploadImageData) {
        mRepository!!.upDateImage(uploadImageData)
    }

}
