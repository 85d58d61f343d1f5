// Stand-in for the AWS SDK credentials: the interfaces the app implements, and a Cognito provider that
// has no Cognito service to ask (the stand-in S3 needs no credentials).
package com.amazonaws.auth

import android.content.Context
import com.amazonaws.regions.Regions

interface AWSCredentials {
    fun getAWSAccessKeyId(): String
    fun getAWSSecretKey(): String
}

interface AWSCredentialsProvider {
    fun getCredentials(): AWSCredentials
    fun refresh()
}

/** Names the identity pool as its access key; has no secret. */
class CognitoCachingCredentialsProvider(context: Context, private val identityPoolId: String, region: Regions) : AWSCredentialsProvider {
    override fun getCredentials() = object : AWSCredentials {
        override fun getAWSAccessKeyId() = identityPoolId
        override fun getAWSSecretKey() = ""
    }

    override fun refresh() {}
}
