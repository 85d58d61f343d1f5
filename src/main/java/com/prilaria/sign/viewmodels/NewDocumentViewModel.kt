/*
 * Hands a new GetDocumentData record to its own GetDocumentRepository for saving; it keeps no
 * state and reads nothing back.
 */
package com.prilaria.sign.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.repository.GetDocumentRepository

class NewDocumentViewModel(application: Application) : AndroidViewModel(application) {

    private val mRepository: GetDocumentRepository = GetDocumentRepository(application)
    /**This is used to save
     * get document in local db*/
    fun insert(data: GetDocumentData) {
        mRepository.insert(data)
    }

}
