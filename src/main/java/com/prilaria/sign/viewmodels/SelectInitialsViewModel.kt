/*
 * Exposes the image records of an UploadImageDataRepository built with 2. On creation it asks
 * GetUploadedImagesRepository to fetch images from the server with the code "2". Apart from
 * reading, its only change is updateImage, which writes to the local repository alone.
 */
package com.prilaria.sign.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.repository.UploadImageDataRepository
import com.prilaria.sign.repository.networkRepository.GetUploadedImagesRepository

class SelectInitialsViewModel(application: Application) : AndroidViewModel(application)  {

    private var mRepository: UploadImageDataRepository = UploadImageDataRepository(application, 2)
    val getImagesRepository: GetUploadedImagesRepository by lazy {
        GetUploadedImagesRepository(application, mRepository)
    }


    private val mAllImages: LiveData<MutableList<UploadImageData>>
    init {
        // mAllImages is a val without an initializer, so it must be assigned here before the fetch
        // is started.
        mAllImages = mRepository.allUploadImageDatas as LiveData<MutableList<UploadImageData>>

        getUploadeImageFromServer()
    }

    fun getAllImages(): LiveData<MutableList<UploadImageData>> {
        return mAllImages
    }

    private fun getUploadeImageFromServer(){
        getImagesRepository.getUplodeImage("2")
    }


    /*** Update the images data and
     * take effect change. */
    fun updateImage(uploadImageData: UploadImageData){
        mRepository.upDateImage(uploadImageData)
    }



}
