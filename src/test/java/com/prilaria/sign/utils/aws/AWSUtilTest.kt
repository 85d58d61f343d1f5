/*
 * Checks that AWSUtil.uploads3 stores a file under its key and reports its public URL, with S3
 * kept in a temporary folder named by the stubs.cloud.dir property. The property is set before
 * uploading so the object lands under the rule's root. The url is read right after the call, so
 * the success callback must have run by the time uploads3 returns.
 */
package com.prilaria.sign.utils.aws

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** S3 upload: the bucket is a folder of the stand-in's S3 folder under stubs.cloud.dir. */
@RunWith(RobolectricTestRunner::class)
class AWSUtilTest {
    /**
     * Gives each test a fresh folder and deletes it afterwards.
     */
    @get:Rule val cloud = TemporaryFolder()

    @Test fun uploadStoresTheFileUnderItsKeyAndReportsItsUrl() {
        System.setProperty("stubs.cloud.dir", cloud.root.path)
        val image = cloud.newFile("sign.png").apply { writeText("png bytes") }
        var url: String? = null
        AWSUtil.uploads3(image, "signs/sign.png", object : OnImageUpload {
            override fun onImageUpload(fileName: String) { url = fileName }
            // Any failure callback fails the test with its message.
            override fun onImageUploadFailed(message: String) = fail(message)
        }, RuntimeEnvironment.getApplication())

        assertEquals("https://example-bucket.s3.amazonaws.com/signs/sign.png", url)
        // The object is stored at s3/<bucket>/<key> under the cloud root.
        assertEquals("png bytes", File(cloud.root, "s3/example-bucket/signs/sign.png").readText())
    }
}
