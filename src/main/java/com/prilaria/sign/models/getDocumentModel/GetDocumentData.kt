/*
 * Describes one document record that Gson fills from JSON using the snake_case keys in each
 * SerializedName, and that is Serializable so a whole record can be stored or handed on in one
 * piece.
 */
package com.prilaria.sign.models.getDocumentModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Flags such as is_locked and is_waiting_for_me arrive as Int, not Boolean; path and thumb have no
 * SerializedName, so Gson matches them by their own names.
 */
data class GetDocumentData(
    @field:SerializedName("created_by")
    val createdBy: String,
    @field:SerializedName("document_date")
    var documentDate: String,
    @field:SerializedName("document_path")
    val documentPath: String,
    @field:SerializedName("document_signature_type")
    var documentSignatureType: Int,
    @field:SerializedName("document_type")
    var documentType: String,
    @field:SerializedName("is_locked")
    var isLocked: Int,
    @field:SerializedName("is_waiting_for_me")
    var isWaitingForMe: Int,
    @field:SerializedName("is_waiting_for_others")
    var isWaitingForOthers: Int,
    @field:SerializedName("last_updated_at")
    val lastUpdatedAt: Long,
    @field:SerializedName("name")
    var name: String,
    @field:SerializedName("pages")
    var pages: Int,
    @field:SerializedName("pk_document_id")
    val pkDocumentId: Int,
    @field:SerializedName("pk_user_id")
    val pkUserId: Int,
    @field:SerializedName("size")
    var size: String,
    var path: String?,
    var thumb: String?
) : Serializable
