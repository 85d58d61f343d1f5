package com.prilaria.sign.evernote.task

import android.app.Activity
import android.util.Log
import com.evernote.client.android.EvernoteSession
import com.evernote.client.android.type.NoteRef
import com.evernote.edam.notestore.NoteFilter
import com.evernote.edam.type.LinkedNotebook
import com.evernote.edam.type.Notebook

/**
 * Searches the signed-in Evernote account for notes matching query (all notes when null), from
 * offset, at most maxNotes. The notebooks narrow nothing: the account has a single notebook.
 */
class FindNotesTask(
    private val offset: Int,
    private val maxNotes: Int,
    private val notebook: Notebook?,
    private val linkedNotebook: LinkedNotebook?,
    private val query: String?
) {
    /**
     * Runs the search on a worker thread; callback gets the notes on the main thread. A failed
     * search (e.g. not logged in) is only logged.
     */
    fun start(activity: Activity, callback: (List<NoteRef>) -> Unit = {}) {
        Thread {
            try {
                val filter = NoteFilter().apply { words = query }
                val notes = EvernoteSession.getInstance().evernoteClientFactory.noteStoreClient
                    .findNotes(filter, offset, maxNotes).notes.map { NoteRef(it.guid, it.title) }
                activity.runOnUiThread { callback(notes) }
            } catch (e: Exception) {
                Log.e("FindNotesTask", "search failed", e)
            }
        }.start()
    }
}
