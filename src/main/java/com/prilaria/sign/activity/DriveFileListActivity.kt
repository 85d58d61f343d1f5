/*
 * Lists the Drive files passed in as JSON and returns the one the user taps to the caller.
 * onCreate decodes the "files" extra with Gson into Drive File objects. initViewObject turns each
 * one into a DriveFileModel, keeping their order, and hands the list to DriveFileAdapter. The
 * selection callback sends back that entry's id and name with RESULT_OK before finishing.
 */
package com.prilaria.sign.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prilaria.sign.R
import com.prilaria.sign.adapter.DriveFileAdapter
import com.prilaria.sign.models.DriveFileModel
import com.prilaria.sign.utils.OnRecyclerViewItemSelect
import com.prilaria.sign.utils.showSnakbar
import com.google.api.services.drive.model.File
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class DriveFileListActivity : BaseActivity() {

    private lateinit var driveFileAdapter: DriveFileAdapter
    private lateinit var driveFiles: ArrayList<DriveFileModel>
    private lateinit var filesList: List<File>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drive_file_list)
        val gson = Gson()
        // The TypeToken keeps the generic List<File> element type, which a plain class literal
        // would lose, so Gson can build File objects.
        val type = object : TypeToken<List<File>>() {}.type
        filesList = gson.fromJson<List<File>>(intent.getStringExtra("files"), type)
        initViewObject()
    }

    override fun showPushMesage(message: String) {
        val view = findViewById<RecyclerView>(R.id.recyclerViewFiles)
        showSnakbar(view, message)
    }

    private fun initViewObject() {
        driveFiles = ArrayList()

        // Order matches filesList, so an adapter position indexes the same file in driveFiles.
        filesList.forEach { driveFiles.add(DriveFileModel(it.name, it.id)) }

        val select = object : OnRecyclerViewItemSelect {
            override fun onItemSelect(position: Int, view: View) {
                val intent = Intent()
                // The caller reads "file_id" and "file_name" from this result intent.
                intent.putExtra("file_id", driveFiles[position].driveFileId)
                intent.putExtra("file_name", driveFiles[position].driveFileName)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        driveFileAdapter = DriveFileAdapter(driveFiles, select)
        findViewById<RecyclerView>(R.id.recyclerViewFiles).adapter = driveFileAdapter
    }

}
