// Stand-in for the AWS S3 model classes the app builds.
package com.amazonaws.services.s3.model

import com.amazonaws.HttpMethod
import java.util.Date

enum class CannedAccessControlList { Private, PublicRead }

class GeneratePresignedUrlRequest(val bucketName: String, val key: String) {
    fun withMethod(method: HttpMethod) = this
    fun withExpiration(expiration: Date) = this
}
