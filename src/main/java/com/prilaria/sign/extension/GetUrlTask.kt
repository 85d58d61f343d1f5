/*
 * Produces a time-limited GET link for one object in a storage bucket on a background thread, then
 * hands it to a caller-supplied function on the main thread. execute is given the object key as
 * its first parameter, and doInBackground passes it to getUrl. getUrl builds a presigned request
 * that expires an hour from now and signs it with credentials from a Cognito identity pool in
 * US_WEST_2. It also rewrites a path-style sample-bucket prefix into the host-style form before
 * onPostExecute delivers the string to callback.
 */
package com.prilaria.sign.extension

import android.content.Context
import android.os.AsyncTask
import com.amazonaws.ClientConfiguration
import com.amazonaws.Protocol
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest

class GetUrlTask(var context: Context, var bucket: String, var callback: ((String) -> Unit)) : AsyncTask<String, Any, String>() {
    override fun doInBackground(vararg params: String): String {
        // Only the first key is used, and calling execute with no arguments throws an index error
        // here.
        return getUrl(params[0])
    }

    override fun onPostExecute(result: String) {
        super.onPostExecute(result)
        // Runs on the main thread after doInBackground returns, so callback may touch views.
        callback(result)
    }

    private fun getUrl(objectKey: String): String {
        // Set the pre-signed URL to expire after one hour.
        val expiration = java.util.Calendar.getInstance()
        // Adding one to Calendar.HOUR moves the expiry an hour ahead; for example, a request made
        // at 14:20 gets a link valid until 15:20.
        expiration.add(java.util.Calendar.HOUR, 1)

        val configuration = ClientConfiguration()
        configuration.maxErrorRetry = 3
        configuration.connectionTimeout = 501000
        configuration.socketTimeout = 501000
        configuration.protocol = Protocol.HTTP


        // Generate the pre-signed URL.
        val generatePresignedUrlRequest = GeneratePresignedUrlRequest(bucket, objectKey)
            .withMethod(com.amazonaws.HttpMethod.GET)
            .withExpiration(expiration.time)
        // The caching provider keeps the Cognito identity and credentials on the device between
        // calls, so repeated links need not fetch new ones each time.
        val cognitoProvider =
            CognitoCachingCredentialsProvider(context, "YOUR_COGNITO_IDENTITY_POOL_ID", Regions.US_WEST_2)
        val s3Client = AmazonS3Client(cognitoProvider)
        return if (s3Client.generatePresignedUrl(generatePresignedUrlRequest).toString().contains("sample-bucket", true)) {
            s3Client.generatePresignedUrl(generatePresignedUrlRequest).toString()

                .replace(
                    "https://s3.amazonaws.com/sample-bucket/",
                    "https://sample-bucket.s3.amazonaws.com/"
                )
        } else {

            s3Client.generatePresignedUrl(generatePresignedUrlRequest).toString()
                .replace(
                    "https://s3.amazonaws.com/sample-bucket/",
                    "https://sample-bucket.s3.amazonaws.com/"
                )
        }
    }
}
