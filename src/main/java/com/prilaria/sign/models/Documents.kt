/*
 * One document from a documents listing: id, signing order, copy recipients, name, file name and
 * URL, size, pages, date and a list of SharedDocument entries. Annotated fields bind to their JSON
 * keys and stay null when a key is absent.
 */
package com.prilaria.sign.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class Documents {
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
    @SerializedName("signing_order")
    @Expose
    val signingOrder: String? = null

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

    var isOwner: Boolean = true

    @SerializedName("shared_documents")
    @Expose
    val sharedDocuments: ArrayList<SharedDocument>? = null
}
