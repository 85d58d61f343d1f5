package com.prilaria.sign.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.repository.UploadImageDataRepository
import com.prilaria.sign.repository.networkRepository.GetUploadedImagesRepository

//-- Viewmodel has a role of getting the data from the repository and sending the data to view(which is presented through the LiveData)
// => sending data to view(UI)

class StampsViewModel(application: Application) : AndroidViewModel(application){


    /**
     * Assigned in init before anything reads it; the !! uses rely on that order.
     */
    internal var mRepository: UploadImageDataRepository? = null


    val getImagesRepository: GetUploadedImagesRepository by lazy {
        GetUploadedImagesRepository(application,  mRepository!!)
    }

    private var mAllImages: LiveData<List<UploadImageData>>? = null


    init {
        // The 3 passed here must match the "3" used in the server fetch and delete below.
        mRepository = UploadImageDataRepository(application, 3)
        mAllImages = mRepository!!.allUploadImageDatas
        getUploadeImageFromServer()
    }



    /**
     * To get the listing of all the images from the server
     */

    private fun getUploadeImageFromServer() {
        getImagesRepository.getUplodeImage("3")
    }



    /** -- returns the images from the repository to UI using LiveData
     */
    val allImages: LiveData<List<UploadImageData>>
        get() = mAllImages!!

    fun insert(data: UploadImageData?) {
        mRepository!!.insert(data)
    }

    fun delete(data: List<UploadImageData>) {
        // The local delete goes first, then the server delete with the same list.
        mRepository!!.delete(data)
        getImagesRepository.deleteImages("3", data)

    }

    fun updateImage(uploadImageData: UploadImageData) {
        mRepository!!.upDateImage(uploadImageData)
    }

}
