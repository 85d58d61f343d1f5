// Stand-in for the Evernote SDK's note store client: the account's notes are the sub-folders of this
// machine's Evernote folder (see standin.Cloud); a note's guid and title are its folder's name, its
// resources the files in it. Searching matches the words against the title.
package com.evernote.client.android.asyncclient

import com.evernote.edam.notestore.NoteFilter
import com.evernote.edam.notestore.NoteList
import com.evernote.edam.type.Data
import com.evernote.edam.type.Note
import com.evernote.edam.type.Resource
import java.io.File
import java.io.FileNotFoundException
import standin.Cloud

class EvernoteClientFactory internal constructor() {
    val noteStoreClient = EvernoteNoteStoreClient()
}

class EvernoteNoteStoreClient internal constructor() {
    private val root = Cloud.dir("evernote")

    fun findNotes(filter: NoteFilter, offset: Int, maxNotes: Int) = NoteList(root.listFiles()!!
        .filter { it.isDirectory && it.name.contains(filter.words ?: "", true) }
        .sortedBy { it.name }.drop(offset).take(maxNotes).map { note(it, false) })

    fun getNote(guid: String, withContent: Boolean, withResourcesData: Boolean, withResourcesRecognition: Boolean,
                withResourcesAlternateData: Boolean) = note(File(root, guid), withResourcesData)

    private fun note(dir: File, withData: Boolean) = Note(dir.name, dir.name, (dir.listFiles() ?: throw FileNotFoundException(dir.name))
        .sortedBy { it.name }.map { Resource(Cloud.mimeType(it) ?: "application/octet-stream", Data(if (withData) it.readBytes() else null)) })
}
