/*
 * Displays a document's pages as images in a scrolling list and lets the user go on to signing it.
 * onCreate first sends locked documents to a passcode screen (request code 2704), and
 * onActivityResult closes this screen when that result is not OK. It then starts page rendering
 * through getBitmapFromPdf, whose callback fills MyAdapter.pathsList. The left toolbar option
 * fetches the source file through getFile when no local copy exists, then opens
 * NewDocumentActivity with the data and the rendered page paths. The retry flag is shared between
 * rendering attempts, so a failure is retried only once.
 */
package com.prilaria.sign.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.prilaria.sign.R
import com.prilaria.sign.extension.copyFile
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.utils.GetBitmapFromPdf
import com.prilaria.sign.utils.MyFileDownloader
import com.prilaria.sign.utils.getFileName
import com.prilaria.sign.utils.hideKeyboard
import com.prilaria.sign.utils.isFileExists
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.prilaria.sign.widgets.ThemeToolbar
import java.io.File
import java.util.ArrayList

class DocumentListActivity : BaseActivity() {

    /**
     * Set on the first onError, so a second render failure stops retrying and only hides the
     * progress dialog.
     */
    private var retry: Boolean = false
    private val TAG = this::class.java.simpleName
    /**
     * Read lazily from the launching intent's "data" extra; the cast needs that extra to be
     * present and to be a GetDocumentData, otherwise the first access throws.
     */
    val mGetDocumentData by lazy { intent.getSerializableExtra("data") as GetDocumentData }
    /**
     * Starts empty; rendered page paths are appended when onPathsReady delivers them, and the same
     * list is passed on as "pathList" when signing.
     */
    val myAdapter: MyAdapter by lazy { MyAdapter(arrayListOf()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_list)

        val activity =
            this@DocumentListActivity

        findViewById<ImageView>(R.id.backImg).setOnClickListener {
            onBackPressed()
        }

        // Locked documents must be unlocked with the passcode first
        if (mGetDocumentData.isLocked == 1) {
            // Runs alongside the rest of onCreate: rendering below still starts, and the passcode
            // result comes back to onActivityResult under the same code 2704.
            startActivityForResult(
                Intent(
                    this,
                    DocuPasscodeCheckActivity::class.java
                ).putExtra("name", mGetDocumentData.name),
                2704
            )
        }

        // With a "path" extra, neither the toolbar header nor the left-option click handler is set
        // up.
        if (!intent.hasExtra("path")) {
            findViewById<ThemeToolbar>(R.id.toolbar).header = mGetDocumentData.name

            if (mGetDocumentData.documentType == "2") {
                // Type "2" gets an empty left-option label, though the click listener below is
                // still attached.
                findViewById<ThemeToolbar>(R.id.toolbar).setLeftOption("")
            } else {
                findViewById<ThemeToolbar>(R.id.toolbar).setLeftOption("Sign")
            }

            findViewById<TextView>(R.id.leftOptionTxt).setOnClickListener {
                val context = activity
                // Keeps the text after the last '/', e.g. "x/y/a.pdf" gives "a.pdf" and the local
                // name "Document_a.pdf"; with no '/' lastIndexOf returns -1, so the whole path is
                // kept.
                val path = mGetDocumentData.documentPath.substring(mGetDocumentData.documentPath.lastIndexOf('/') + 1)

                val fPath = context.getFileName(
                    fileName = "Document_$path"
                )
                val file = File(fPath)

                Log.e("file", file.path)

                // An existing local copy skips the download and opens the next screen at once.
                if (file.exists().not()) {
                    activity.showProgressDialog(context, "Downloading...")
                    // Without the downloaded file ("failed") the screen stays and says so; else
                    // the next screen opens.
                    getFile(mGetDocumentData.documentPath, file) {
                        activity.hideProgressDialog()
                        // "failed" is the only value getFile passes other than a file path.
                        if (it == "failed") return@getFile runOnUiThread { showToast(activity, getString(R.string.api_error_msg)) }
                        startActivity(Intent(context, NewDocumentActivity::class.java).apply {
                            putExtra("data", mGetDocumentData)
                            putExtra("pathList", myAdapter.pathsList.toTypedArray())
                        })
                        // Finishing after the launch takes this list screen out of the back stack.
                        activity.finish()
                    }
                } else {
                    startActivity(Intent(context, NewDocumentActivity::class.java).apply {
                        putExtra("data", mGetDocumentData)
                        putExtra("pathList", myAdapter.pathsList.toTypedArray())
                    })
                    activity.finish()
                }

            }
        }



        showProgressDialog(this)
        getBitmapFromPdf()

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = myAdapter
    }

    fun getFile(dataString: String?, imageFile: File, callback: (String) -> Unit) {
        // Glide fetches the source into its own file; the listener, not a view target, carries the
        // outcome to the callback.
        Glide.with(this).asFile().load(dataString).addListener(object : RequestListener<File> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<File>?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide go on with its normal failure handling after the
                // caller has been told.
                callback.invoke("failed")
                return false
            }

            override fun onResourceReady(
                resource: File,
                model: Any?,
                target: Target<File>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // The callback gets the copy's absolute path only when copyFile reports success;
                // returning true tells Glide the resource was handled here.
                if (resource.copyFile(imageFile)) {
                    callback.invoke(imageFile.absolutePath)
                }
                return true
            }
        }).submit()
    }

    override fun showPushMesage(message: String) {
        val view = findViewById<RecyclerView>(R.id.recyclerView)
        showSnakbar(view, message)
    }

    fun getBitmapFromPdf() {
        GetBitmapFromPdf(application, mGetDocumentData, object : GetBitmapFromPdf.CallBack {
            // Hides the dialog shown in onCreate as soon as the task starts; the later hides in
            // this callback repeat it.
            override fun onPreExecute() {
                hideProgressDialog()
            }

            override fun onPathsReady(pathsList: List<String>) {
                runOnUiThread {
                    // An empty list is treated like a failure: nothing is added and an error toast
                    // is shown.
                    pathsList
                        .takeIf { it.isEmpty().not() }
                        ?.also {
                            // Paths are appended to any already in the list rather than replacing
                            // them.
                            myAdapter.pathsList.addAll(it)
                            myAdapter.notifyDataSetChanged()
                            hideProgressDialog()
                        } ?: run { showToast(getString(R.string.api_error_msg))
                        hideProgressDialog() }
                }
            }

            override fun onBitMapReady(bitmap: Bitmap, pos: Int) {
            }

            override fun onPostExecute(bitmaps: List<Bitmap>?) {
            }

            override fun onError() {

                // Retry rendering once before giving up
                runOnUiThread {
                    if (!retry) {
                        retry = true
                        // Starts a fresh GetBitmapFromPdf task with the same document data.
                        getBitmapFromPdf()
                    } else {
                        hideProgressDialog()
                    }
                }

            }

        }).execute()
    }

    private inner class downloadAsyncTask() : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            try {

                // Builds the same local name as the Sign handler, downloads into it when the
                // condition below holds, and records that location in mGetDocumentData.path; any
                // exception is swallowed and leaves path as it was.
                mGetDocumentData.run {
                    val path = documentPath.substring(documentPath.lastIndexOf('/') + 1)

                    val fPath = this@DocumentListActivity.getFileName(
                        fileName = "Document_$path"
                    )
                    val file = File(fPath)
                    if (!file.exists() || file.length() != 0L) {
                        MyFileDownloader.downloadFile(documentPath, file)
                        mGetDocumentData.path = fPath
                    }
                    Log.e("GetDocumentRepository", "1insert=" + size)
                }

            } catch (e: Exception) {
                return null
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // Rendering restarts only when a non-blank path points to an existing file; otherwise
            // the dialog is closed and an error toast is shown.
            if (mGetDocumentData.path.nullSafe().isNotBlank() && mGetDocumentData.path.nullSafe().isFileExists()) {
                getBitmapFromPdf()
            } else {
                hideProgressDialog()
                showToast(this@DocumentListActivity.getString(R.string.api_error_msg))
            }
        }
    }

    inner class MyAdapter(val pathsList: ArrayList<String>) :
        RecyclerView.Adapter<MyAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(this@DocumentListActivity).inflate(
                    R.layout.pdf_doument_list_row_layout,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return pathsList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Uses adapterPosition, the holder's current position, and lets Glide load the stored
            // page path into the row's image view.
            Glide.with(this@DocumentListActivity).load(pathsList[holder.adapterPosition])
                .into(holder.itemView.findViewById<ImageView>(R.id.imageview))
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK from the passcode screen, such as backing out, closes
        // this screen; super is called for every result.
        if (requestCode == 2704 && resultCode != Activity.RESULT_OK) {
            finish()
            hideKeyboard()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


}
