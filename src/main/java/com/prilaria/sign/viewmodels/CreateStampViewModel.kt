/*
 * Wraps an UploadImageDataRepository built with the argument 0, so a screen can hand it a new
 * UploadImageData record to store; nothing is read back here.
 */
package com.prilaria.sign.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.repository.UploadImageDataRepository

class CreateStampViewModel(application: Application) : AndroidViewModel(application)  {

    private val mRepository: UploadImageDataRepository = UploadImageDataRepository(application, 0)


    /**When insert an new image then
     * save a local image*/

    fun insert(data: UploadImageData?) {
        mRepository.insert(data)
    }


}
