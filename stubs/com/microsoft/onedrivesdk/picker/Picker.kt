// Stand-in for the OneDrive picker SDK: no OneDrive server can be reached here. Picking lists this
// machine's OneDrive folder (see standin.Cloud) and answers a file:// link to the picked file.
package com.microsoft.onedrivesdk.picker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File
import standin.Cloud
import standin.PickFileActivity

enum class LinkType { DownloadLink }

interface IPicker {
    fun startPicking(activity: Activity?, linkType: LinkType)
    fun getPickerResult(requestCode: Int, resultCode: Int, data: Intent?): IPickerResult?
}

object Picker {
    private const val REQUEST_CODE = 0xDADA

    @JvmStatic fun createPicker(appId: String): IPicker = object : IPicker {
        private var linkType = LinkType.DownloadLink

        override fun startPicking(activity: Activity?, linkType: LinkType) {
            this.linkType = linkType
            activity!!.startActivityForResult(Intent(activity, PickFileActivity::class.java)
                .putExtra(PickFileActivity.DIR, Cloud.dir("onedrive").path), REQUEST_CODE)
        }

        override fun getPickerResult(requestCode: Int, resultCode: Int, data: Intent?): IPickerResult? {
            if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK) return null
            val file = File(data!!.getStringExtra(PickFileActivity.PATH)!!)
            val type = linkType
            return object : IPickerResult {
                override fun getName() = file.name
                override fun getLinkType() = type
                override fun getLink() = Uri.fromFile(file)!!
            }
        }
    }
}
