package com.prilaria.sign.dropbox

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.Metadata
import java.io.File

/**
 * Lists one folder of the linked Dropbox (DropboxClientFactory must be initialised). Tapping a
 * folder opens it in a new FilesActivity; tapping a file downloads it into the app's files
 * directory. The result always carries extra "dropBoxImage": the downloaded file's path, or ""
 * when the user backed out.
 */
class FilesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(Activity.RESULT_CANCELED, Intent().putExtra(EXTRA_RESULT, ""))
        val path = intent.getStringExtra(EXTRA_PATH)!!
        Thread {
            val entries = runCatching { DropboxClientFactory.getClient().files().listFolder(path).entries }
            runOnUiThread { entries.onSuccess(::showEntries).onFailure(::showError) }
        }.start()
    }

    private fun showEntries(entries: List<Metadata>) {
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1,
                entries.map { if (it is FolderMetadata) it.name + "/" else it.name })
            setOnItemClickListener { _, _, position, _ -> open(entries[position]) }
        })
    }

    private fun open(entry: Metadata) {
        if (entry is FolderMetadata) {
            startActivityForResult(getIntent(this, entry.pathLower, false), REQUEST_FOLDER)
            return
        }
        DownloadFileTask(this, DropboxClientFactory.getClient(), object : DownloadFileTask.Callback {
            override fun onDownloadComplete(result: File?) {
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RESULT, result!!.absolutePath))
                finish()
            }

            override fun onError(e: Exception?) = showError(e!!)
        }).execute(entry as FileMetadata)
    }

    private fun showError(e: Throwable) {
        Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A file picked in a subfolder is this screen's answer too.
        if (requestCode == REQUEST_FOLDER && resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data)
            finish()
        }
    }

    companion object {
        private const val EXTRA_PATH = "path"
        private const val EXTRA_RESULT = "dropBoxImage"
        private const val REQUEST_FOLDER = 1

        /**
         * path is the Dropbox folder to list ("" for the root). flag is not used here.
         */
        fun getIntent(context: Context?, path: String, flag: Boolean): Intent =
            Intent(context, FilesActivity::class.java).putExtra(EXTRA_PATH, path)
    }
}
