// Stand-in for the S3 TransferUtility: an upload copies the file into this machine's S3 folder (see
// AmazonS3Client) at once; the observer tells its listener the final state when the listener is set.
package com.amazonaws.mobileconnectors.s3.transferutility

import android.content.Context
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import java.io.File

enum class TransferState { COMPLETED, FAILED }

interface TransferListener {
    fun onStateChanged(id: Int, state: TransferState)
    fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long)
    fun onError(id: Int, ex: Exception)
}

class TransferObserver internal constructor(val id: Int, val key: String, private val state: TransferState) {
    fun setTransferListener(listener: TransferListener) = listener.onStateChanged(id, state)
}

class TransferUtility private constructor() {
    class Builder internal constructor() {
        fun context(context: Context) = this
        fun awsConfiguration(configuration: Any?) = this
        fun s3Client(s3Client: AmazonS3Client) = this
        fun build() = TransferUtility()
    }

    fun upload(bucket: String, key: String, file: File?, cannedAcl: CannedAccessControlList): TransferObserver {
        val copied = runCatching { file!!.copyTo(AmazonS3Client.objectFile(bucket, key), true) }.isSuccess
        return TransferObserver(++ids, key, if (copied) TransferState.COMPLETED else TransferState.FAILED)
    }

    companion object {
        private var ids = 0
        @JvmStatic fun builder() = Builder()
    }
}
