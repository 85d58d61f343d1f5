package com.prilaria.sign.evernote.notes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.evernote.client.android.EvernoteSession
import java.io.File

/**
 * Fetches the note named by extra "noteGuid" and saves its first image into the app's files;
 * answers RESULT_OK with extra "imageUrl" (the saved file's content URI from the app's
 * FileProvider), or RESULT_CANCELED with a toast when the note has no image or cannot be read.
 */
class DownloadImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))
        val guid = intent.getStringExtra("noteGuid")!!
        Thread {
            val saved = runCatching {
                val note = EvernoteSession.getInstance().evernoteClientFactory.noteStoreClient
                    .getNote(guid, false, true, false, false)
                val image = note.resources.first { it.mime.startsWith("image/") }
                File(File(filesDir, "evernote").apply { mkdirs() }, guid + "." + image.mime.substringAfter('/'))
                    .apply { writeBytes(image.data.body!!) }
            }
            runOnUiThread {
                saved.onSuccess {
                    setResult(Activity.RESULT_OK, Intent().putExtra("imageUrl",
                        FileProvider.getUriForFile(this, "com.prilaria.sign.fileprovider", it).toString()))
                }.onFailure {
                    Toast.makeText(this, "No image could be read from this note", Toast.LENGTH_LONG).show()
                }
                finish()
            }
        }.start()
    }
}
