/*
 * Holds the parsed reply for one shared document: server message and status, document id, copy
 * recipients, file name and URL, size, pages, date, status text and the people it is shared with.
 * Each field is bound to its JSON key by @SerializedName and defaults to null, so a key missing
 * from the reply leaves that property null and callers must null-check it.
 */
package com.prilaria.sign.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckSharedDocument {
    @SerializedName("message")
    @Expose
    val message: String? = null

    @SerializedName("status")
    @Expose
    val status: String? = null

    @SerializedName("presigned_url")
    @Expose
    val presignedUrl: String? = null

    @SerializedName("pk_document_id")
    @Expose
    val pkDocumentId: String? = null

    @SerializedName("cc_signer_emailds")
    @Expose
    val ccSignerEmailds: String? = null

    @SerializedName("name")
    @Expose
    val name: String? = null

    @SerializedName("file_name")
    @Expose
    val fileName: String? = null

    @SerializedName("file_url")
    @Expose
    val fileUrl: String? = null

    @SerializedName("size")
    @Expose
    val size: String? = null

    @SerializedName("pages")
    @Expose
    val pages: String? = null

    @SerializedName("document_date")
    @Expose
    val documentDate: String? = null

    @SerializedName("status_text")
    @Expose
    val statusText: String? = null

    /**
     * Null, not an empty list, when the reply has no shared_documents key.
     */
    @SerializedName("shared_documents")
    @Expose
    val sharedDocuments: List<SharedDocument>? = null
}
