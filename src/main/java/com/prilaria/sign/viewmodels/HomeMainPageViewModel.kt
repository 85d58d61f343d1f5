/*
 * Backs the main document list. On creation it asks GetDocumentNetworkRepo to fetch documents, and
 * it exposes the stored documents as LiveData from GetDocumentRepository. Both repositories share
 * one GetDocumentRepository instance. Updates, downloads and searches go straight to that
 * instance, while deletion goes through the network repository.
 */
package com.prilaria.sign.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.repository.GetDocumentRepository
import com.prilaria.sign.repository.networkRepository.GetDocumentNetworkRepo

class HomeMainPageViewModel(application: Application) : AndroidViewModel(application) {

    private val mRepository: GetDocumentRepository = GetDocumentRepository(application)

    private val mAllDocumets: LiveData<MutableList<GetDocumentData>> = mRepository.allDocumentData as LiveData<MutableList<GetDocumentData>>
    private val mGetDocumentNetworkRepo: GetDocumentNetworkRepo = GetDocumentNetworkRepo(application,mRepository)

    var isDownloaded: Boolean = false
    /**
     * This block must stay below mGetDocumentNetworkRepo's declaration, because Kotlin runs
     * initializers in order and the fetch uses that field.
     */
    init {
        //This is used to get the data from the server.
        getDocuFromServer()
    }

    fun getDocuFromServer(replace: Boolean = false) {
        mGetDocumentNetworkRepo.getDocument(replace)
    }

    fun getAllDocu(): LiveData<MutableList<GetDocumentData>> {
        return mAllDocumets
    }
    fun update(data: GetDocumentData?){
        // Passing null throws at the !! before the repository is reached.
        mRepository.update(data!!)
    }
    fun downloadALL() {
        mRepository.download()
    }
    fun downloadALL(data: GetDocumentData?) {
        mRepository.download(data!!)
    }
    fun delete(data: GetDocumentData){
        mGetDocumentNetworkRepo.delete(data)
    }
    fun search(search: String){
        mRepository.getSearch(search)
    }
}
