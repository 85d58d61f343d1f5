/*
 * Callback for upload results: a name or URL on success, otherwise a message.
 */
package com.prilaria.sign.utils.aws

interface OnImageUpload {
    fun onImageUpload(fileName: String)
    fun onImageUploadFailed(message: String)
}
