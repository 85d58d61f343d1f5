/*
 * Request body pairing a document's numeric id with a SharedDocument list; both fields are mutable
 * and start null.
 */
package com.prilaria.sign.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RequestEditSigners {

    @SerializedName("pk_document_id")
    @Expose
    var pkDocumentId: Int? = null

    @SerializedName("shared_documents")
    @Expose
    var sharedDocuments: List<SharedDocument>? = null

}
