// Stand-in for the AWS S3 client: the buckets are folders of this machine's S3 folder (see
// standin.Cloud), an object is the file <bucket>/<key> there, and a presigned URL is that file's file:// URL.
package com.amazonaws.services.s3

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest
import java.io.File
import standin.Cloud

class AmazonS3Client(credentialsProvider: AWSCredentialsProvider?, configuration: ClientConfiguration? = null) {
    fun setRegion(region: Region) {}

    fun generatePresignedUrl(request: GeneratePresignedUrlRequest) = objectFile(request.bucketName, request.key).toURI().toURL()!!

    companion object {
        internal fun objectFile(bucket: String, key: String) = File(Cloud.dir("s3"), "$bucket/$key")
    }
}
