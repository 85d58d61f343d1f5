// Stand-in for the Evernote EDAM note store search types.
package com.evernote.edam.notestore

import com.evernote.edam.type.Note

class NoteFilter {
    var words: String? = null
}

class NoteList(val notes: List<Note>)
