/*
 * Serves one document's stored record and the list of all document names from
 * GetDocumentRepository. Edits and deletions are sent to GetDocumentNetworkRepo, which is built on
 * the same repository instance.
 */
package com.prilaria.sign.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.repository.GetDocumentRepository
import com.prilaria.sign.repository.networkRepository.GetDocumentNetworkRepo

class DocumentInfoViewModel(application: Application) : AndroidViewModel(application) {

    private val mRepository: GetDocumentRepository = GetDocumentRepository(application)

    /**
     * Read and cast once at construction, so every caller of getAllDocuNames shares this one
     * LiveData.
     */
    private val allDocumentNames: LiveData<MutableList<String>> = mRepository.allDocumentNames as LiveData<MutableList<String>>
    private val mGetDocumentNetworkRepo: GetDocumentNetworkRepo = GetDocumentNetworkRepo(application,mRepository)


    /**this is get the specific row data form
     * document table.*/
    fun getDcoumentData (id: Int): LiveData<GetDocumentData>{
        // The !! throws a NullPointerException if the repository returns null for this id.
        return mRepository.getDocument(id)!!
    }
    fun getAllDocuNames(): LiveData<MutableList<String>> {
        return allDocumentNames
    }

    fun edit(data: GetDocumentData){
        mGetDocumentNetworkRepo.edit(data)
        mRepository.update(data)
    }
    /**
     * Only the network repository is called here; this method makes no local delete.
     */
    fun delete(data: GetDocumentData){
        mGetDocumentNetworkRepo.delete(data)
    }
    fun update(data: GetDocumentData){
        mRepository.update(data)
    }
}
