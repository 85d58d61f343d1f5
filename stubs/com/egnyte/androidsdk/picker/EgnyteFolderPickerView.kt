// Stand-in for the Egnyte SDK's folder picker view: browses this machine's Egnyte folder; a tapped file
// goes to the callback.
package com.egnyte.androidsdk.picker

import android.content.Context
import android.util.AttributeSet
import com.egnyte.androidsdk.apiclient.egnyte.client.APIClient
import com.egnyte.androidsdk.entities.EgnyteFile
import java.io.File
import standin.FolderListView

class EgnyteFolderPickerView(context: Context, attrs: AttributeSet?) : FolderListView(context, attrs) {
    private var callback: BaseCallback? = null

    /** The folder shown, as an Egnyte path ("/" at the root). */
    val currentPath get() = "/" + folder.relativeTo(root).path

    fun init(client: APIClient, callback: BaseCallback) {
        this.callback = callback
        root = client.root
        open(root)
    }

    override fun onFile(file: File) {
        callback!!.onFileClicked(EgnyteFile(file.name, "/" + file.relativeTo(root).path, file.length()))
    }

    abstract class BaseCallback {
        /** True if the click was handled. */
        open fun onFileClicked(chosenItem: EgnyteFile) = false
    }
}
