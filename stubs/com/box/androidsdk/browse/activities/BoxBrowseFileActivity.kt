// Stand-in for the Box browse SDK's file picker: lists this machine's Box folder and answers the picked
// file as extra "extraBoxFile".
package com.box.androidsdk.browse.activities

import android.content.Context
import android.content.Intent
import com.box.androidsdk.content.models.BoxFile
import com.box.androidsdk.content.models.BoxFolder
import com.box.androidsdk.content.models.BoxSession
import java.io.File
import standin.Cloud
import standin.PickFileActivity

class BoxBrowseFileActivity : PickFileActivity() {
    override fun result(file: File) = Intent().putExtra("extraBoxFile", BoxFile(file.relativeTo(Cloud.dir("box")).path, file.name))

    companion object {
        @JvmStatic fun getLaunchIntent(context: Context?, folder: BoxFolder, session: BoxSession?) =
            Intent(context, BoxBrowseFileActivity::class.java).putExtra(PickFileActivity.DIR, folder.file.path)
    }
}
