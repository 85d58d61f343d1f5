// Stand-in for the AWS Android SDK core: client settings. No AWS endpoint can be reached here; S3 is a
// folder on this machine (see com.amazonaws.services.s3.AmazonS3Client).
package com.amazonaws

class ClientConfiguration {
    var maxErrorRetry = 3
    var connectionTimeout = 15000
    var socketTimeout = 15000
    var protocol = Protocol.HTTPS
}

enum class Protocol { HTTP, HTTPS }

enum class HttpMethod { GET }
