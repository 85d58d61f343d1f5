// Stand-in for the Dropbox files API: lists, downloads and uploads the files of this machine's Dropbox folder.
// A path keeps its case (pathLower is the path as stored); a file's rev is its modification time.
package com.dropbox.core.v2.files

import com.dropbox.core.DbxDownloader
import com.dropbox.core.DbxException
import java.io.File
import java.io.InputStream
import standin.Cloud

open class Metadata(val name: String, val pathLower: String)

class FileMetadata(name: String, pathLower: String, val rev: String, val size: Long) : Metadata(name, pathLower)

class FolderMetadata(name: String, pathLower: String) : Metadata(name, pathLower)

class ListFolderResult(val entries: List<Metadata>)

class DbxUserFilesRequests internal constructor() {
    private val root = Cloud.dir("dropbox")

    private fun metadata(file: File): Metadata {
        val path = "/" + file.relativeTo(root).path
        return if (file.isDirectory) FolderMetadata(file.name, path) else FileMetadata(file.name, path, file.lastModified().toString(16), file.length())
    }

    fun listFolder(path: String) = ListFolderResult(File(root, path).listFiles()!!.sortedBy { it.name }.map(::metadata))

    fun download(path: String?, rev: String?): DbxDownloader<FileMetadata> {
        val file = File(root, path!!)
        if (!file.isFile) throw DbxException("path/not_found/: $path")
        return DbxDownloader(metadata(file) as FileMetadata, file)
    }

    fun uploadBuilder(path: String) = UploadBuilder(File(root, path))

    /** Writes the upload to its path; as in the SDK's default mode (add), an existing file there is a conflict. */
    inner class UploadBuilder internal constructor(private val file: File) {
        fun uploadAndFinish(input: InputStream): FileMetadata {
            if (file.exists()) throw DbxException("path/conflict/file/: ${file.name}")
            file.parentFile!!.mkdirs()
            file.outputStream().use { Cloud.copy(input, it) }
            return metadata(file) as FileMetadata
        }
    }
}
