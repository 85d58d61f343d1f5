/*
 * Waits for a Drive file listing, then opens the file picker screen with the list passed as JSON.
 */
package com.prilaria.sign.fragments.mainPages

import android.content.Intent
import com.prilaria.sign.activity.DriveFileListActivity
import com.google.api.services.drive.model.FileList
import com.google.gson.Gson
import kotlinx.coroutines.Deferred

suspend fun ImportMainPageFragment.showDriveFiles(files: Deferred<FileList>) {
    val result = files.await()
    hideProgressDialog()
    val intent = Intent(requireActivity(), DriveFileListActivity::class.java)
    intent.putExtra("files", Gson().toJson(result.files))
    // Started from the host activity with request code 999, so the pick arrives in the activity's
    // onActivityResult, not this fragment's.
    activity!!.startActivityForResult(intent, 999)
}
