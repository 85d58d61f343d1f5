/*
 * Keeps the image records held by an UploadImageDataRepository built with 2, and asks the server
 * for images with the code "2" as soon as it is created. Inserts and updates only touch the local
 * repository. Delete removes the records locally and then asks the server repository to remove the
 * same list.
 */
package com.prilaria.sign.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.repository.UploadImageDataRepository
import com.prilaria.sign.repository.networkRepository.GetUploadedImagesRepository

class InitialsViewModel(application: Application) : AndroidViewModel(application)  {

    private var mRepository: UploadImageDataRepository = UploadImageDataRepository(application, 2)
    /**
     * This is created on first use, which is the fetch started in init, and it reuses mRepository.
     */
    val getImagesRepository: GetUploadedImagesRepository by lazy {
        GetUploadedImagesRepository(application, mRepository)
    }


    private val mAllImages: LiveData<MutableList<UploadImageData>>
    init {
        mAllImages = mRepository.allUploadImageDatas as LiveData<MutableList<UploadImageData>>

        getUploadeImageFromServer()
    }

    fun getAllImages(): LiveData<MutableList<UploadImageData>> {
        return mAllImages
    }

    private fun getUploadeImageFromServer(){
        getImagesRepository.getUplodeImage("2")
    }

    /**When insert an new image then
    * save a local image*/
    fun insert(data: UploadImageData?) {
        mRepository.insert(data)
    }

    fun delete(data: MutableList<UploadImageData>) {
        mRepository.delete(data)
        getImagesRepository.deleteImages("2", data)
    }
    fun updateImage(uploadImageData: UploadImageData){
        mRepository.upDateImage(uploadImageData)
    }



}
