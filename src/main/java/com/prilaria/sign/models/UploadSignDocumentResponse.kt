/*
 * Parsed reply after uploading a document for signing: message, document id, copy recipients,
 * signing order, file name, name, size and page count, all nullable strings, plus a list of
 * SharedDocuments entries. Unlike Documents, it has no file URL, date or status field.
 */
package com.prilaria.sign.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadSignDocumentResponse {
    @SerializedName("message")
    @Expose
    val message: String? = null

    @SerializedName("pk_document_id")
    @Expose
    val pkDocumentId: String? = null

    @SerializedName("cc_signer_emailds")
    @Expose
    val ccSignerEmailds: String? = null

    @SerializedName("signing_order")
    @Expose
    val signingOrder: String? = null

    @SerializedName("file_name")
    @Expose
    val fileName: String? = null

    @SerializedName("name")
    @Expose
    val name: String? = null

    @SerializedName("size")
    @Expose
    val size: String? = null

    @SerializedName("pages")
    @Expose
    val pages: String? = null

    @SerializedName("shared_documents")
    @Expose
    val sharedDocuments: List<SharedDocuments>? = null
}
