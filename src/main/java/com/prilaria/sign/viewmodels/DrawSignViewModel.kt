package com.prilaria.sign.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.repository.UploadImageDataRepository

class DrawSignViewModel(application: Application) : AndroidViewModel(application) {

    private val mRepository: UploadImageDataRepository = UploadImageDataRepository(application, 0)

    /**This is used to local save instance
     * use this when  a new image is inserted*/
    fun insert(data: UploadImageData?) {
        // A null image is passed straight on; this class adds no check of its own.
        mRepository.insert(data)
    }


}
