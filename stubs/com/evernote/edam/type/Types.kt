// Stand-in for the Evernote EDAM types the app reads (see asyncclient.EvernoteNoteStoreClient).
package com.evernote.edam.type

class Note(val guid: String, val title: String, val resources: List<Resource>)

class Resource(val mime: String, val data: Data)

class Data(val body: ByteArray?)

/** The stand-in account has a single notebook, so the app never holds one of these. */
class Notebook

class LinkedNotebook
