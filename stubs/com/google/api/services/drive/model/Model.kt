// Stand-in for the Google Drive REST model: a file's id and name, and a listing.
package com.google.api.services.drive.model

class File {
    var id: String? = null
    var name: String? = null
}

class FileList(val files: List<File>)
