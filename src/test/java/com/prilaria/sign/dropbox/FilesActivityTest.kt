/*
 * Drives the Dropbox import end to end. The TemporaryFolder path is set as stubs.cloud.dir before
 * the client factory is initialised. FilesActivity then lists a folder and returns the picked file
 * copied into app storage. DownloadFileTask is also run on its own, to see a missing file reported
 * through onError.
 */
package com.prilaria.sign.dropbox

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.ListView
import com.dropbox.core.DbxException
import com.dropbox.core.v2.files.FileMetadata
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Dropbox import: the linked account's Dropbox is the stand-in's folder under stubs.cloud.dir. */
@RunWith(RobolectricTestRunner::class)
class FilesActivityTest {
    @get:Rule val cloud = TemporaryFolder()

    @Before fun linkDropbox() {
        // Set before init in every test, because each test gets a new temporary folder.
        System.setProperty("stubs.cloud.dir", cloud.root.path)
        DropboxClientFactory.init("token")
    }

    /**
     * Runs up to 200 rounds of idling the main looper and sleeping 10 ms, about two seconds, so
     * that work started elsewhere has time to post back before the check gives up.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test fun pickedFileIsDownloadedIntoAppFilesAndReturned() {
        // Files under dropbox/ in the folder are what the activity, opened at "/docs", lists, so
        // contract.pdf is its only row.
        File(cloud.root, "dropbox/docs").mkdirs()
        File(cloud.root, "dropbox/docs/contract.pdf").writeText("%PDF-1.4 contract")
        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(FilesActivity::class.java, FilesActivity.getIntent(context, "/docs", false)).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        idleUntil { content.getChildAt(0) is ListView }

        (content.getChildAt(0) as ListView).performItemClick(null, 0, 0)
        idleUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result names the copy by its Dropbox file name inside filesDir, and its text matches
        // what was written.
        val path = shadowOf(activity).resultIntent.getStringExtra("dropBoxImage")!!
        assertEquals(File(activity.filesDir, "contract.pdf").path, path)
        assertEquals("%PDF-1.4 contract", File(path).readText())
    }

    @Test fun missingFileEndsInOnError() {
        var error: Exception? = null
        val missing = FileMetadata("gone.pdf", "/gone.pdf", "1", 0)
        // A completed download would throw here, so onError is the only outcome expected.
        DownloadFileTask(RuntimeEnvironment.getApplication(), DropboxClientFactory.getClient(), object : DownloadFileTask.Callback {
            override fun onDownloadComplete(result: File?) = throw AssertionError("downloaded $result")
            override fun onError(e: Exception?) { error = e }
        }).execute(missing)
        idleUntil { error != null }
        assertTrue(error is DbxException)
    }
}
