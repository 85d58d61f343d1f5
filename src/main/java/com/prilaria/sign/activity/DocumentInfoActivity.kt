/*
 * Shows one document record passed in through the intent and offers actions on it: sign, lock or
 * unlock, rename, share, export, email and delete. onCreate reads the record into douData, renders
 * it with setViews, and renders again each time the view model's document query emits. That single
 * mutable douData object is shared by every click handler, the download thread and
 * onActivityResult. Share and export need a local PDF, so they first download it on a background
 * thread, save its path, size and thumbnail to the database, and then continue on the UI thread.
 * Child activities report back through request codes 206, 306 and 1106, and lock changes go back
 * to the caller together with the list position.
 */
package com.prilaria.sign.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.prilaria.sign.R
import com.prilaria.sign.activity.settings.CloudStorageActivity
import com.prilaria.sign.activity.settings.NewPasscodeActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.dbhelper.MyDataBase
import com.prilaria.sign.models.UpdateModel
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.MyFileDownloader
import com.prilaria.sign.utils.PreferenceHelper.get
import com.prilaria.sign.utils.PreferenceHelper.set
import com.prilaria.sign.utils.addIntentsToList
import com.prilaria.sign.utils.confirmationDialog
import com.prilaria.sign.utils.getDate
import com.prilaria.sign.utils.getFileName
import com.prilaria.sign.utils.getThumbFromPdf
import com.prilaria.sign.utils.isFileExists
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.saveImage
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.prilaria.sign.viewmodels.DocumentInfoViewModel
import kotlinx.android.synthetic.main.activity_document_info.*
import java.io.File
import java.math.RoundingMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DocumentInfoActivity : BaseActivity() {
    private val TAG = javaClass.simpleName
    /**
     * List position from the caller, 0 if absent. It is only echoed back in the result intents so
     * the caller can update its row.
     */
    private val pos: Int by lazy {
        intent.getIntExtra("pos", 0)
    }
    /**
     * Set in onCreate from the "data" extra and then mutated in place by lock, rename, sign and
     * download. Every later save passes this same object.
     */
    private lateinit var douData: GetDocumentData
    /**
     * Built directly with the application rather than through a ViewModel provider.
     */
    val mViewModel: DocumentInfoViewModel by lazy {
        DocumentInfoViewModel(application)
    }
    /**
     * Names of all documents, filled from the view model. Each emission is appended, so repeats
     * can build up, but the contains check in getUniqueName is not affected by them.
     */
    private val allDoumentNames = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_info)
        douData = intent.getSerializableExtra("data") as GetDocumentData
        setViews(douData)
        // The emitted value is ignored. The observer only triggers a fresh render of the
        // activity's own douData.
        mViewModel.getDcoumentData(douData.pkDocumentId).observe(this) {
            JLog.e(TAG, "observe=${douData.documentSignatureType}")
            setViews(douData)
        }
        // Rename checks against this list, so names only count once this LiveData has delivered.
        mViewModel.getAllDocuNames().observe(this){
            this.allDoumentNames.addAll(it)
        }
    }

    override fun showPushMesage(message: String) {
        showSnakbar(nameTxt, message)
    }

    /**
     * Safe to call repeatedly: setOnClickListener replaces any earlier listener, so rendering
     * again never stacks handlers.
     */
    private fun setViews(douData: GetDocumentData) {
        // With no readable local copy, the record is handed to the view model's update.
        if (douData.path.isNullOrEmpty() || !douData.path!!.isFileExists()) {
            mViewModel.update(douData)
        }

        // Documents waiting on this user's signature hide the sign action.
        if (douData.isWaitingForMe == 1) {
            signTxt.visibility = View.GONE
        } else {
            signTxt.visibility = View.VISIBLE
        }

        nameTxt.text = douData.name
        // size holds kilobytes as text (downloadPdf writes length/1024), so dividing by 1024 gives
        // megabytes, rounded up to one decimal. For example, "2560.0" gives 2.5 MB, and "1100"
        // gives 1.07421875, shown as 1.1 MB.
        val sizeInMb = (douData.size.toFloat() / 1024).toString().toBigDecimal()
            .setScale(1, RoundingMode.UP)
            .toDouble()
        sizeTxt.text = "$sizeInMb MB"
        pageTxt.text = douData.pages.toString()
        dateTxt.text = douData.documentDate.toLong().getDate()

        updateLockView()
        onClickListeners()
    }

    private fun onClickListeners() {
        backImg.setOnClickListener {
            onBackPressed()
        }

        // Request 1106 brings back the new signature state in onActivityResult.
        signTxt.setOnClickListener {
            val intent = Intent(this, SignDetailActivity::class.java).apply {
                putExtra("documentSignatureType", douData.documentSignatureType)
                putExtra("documentId", douData.pkDocumentId)
            }
            startActivityForResult(intent, 1106)
        }

        lockTxt.setOnClickListener {
            // Locking goes through 206. If a passcode is already saved, LockDocumentActivity
            // confirms it; otherwise NewPasscodeActivity creates one. Either screen must return
            // the passcode in the "data" extra, which the 206 branch stores.
            if (douData.isLocked == 0) {
                val passcode = prefs.get("passcode", "")
                if (!passcode.nullSafe().isBlank()) {
                    startActivityForResult(
                        Intent(this, LockDocumentActivity::class.java)
                            .putExtra("name", douData.name), 206
                    )
                } else {
                    startActivityForResult(Intent(this, NewPasscodeActivity::class.java), 206)
                }
            } else {
                // Unlocking uses request 306, which clears isLocked on success.
                startActivityForResult(
                    Intent(this, LockDocumentActivity::class.java)
                        .putExtra("name", douData.name), 306
                )
            }
        }

        renameTxt.setOnClickListener {
            showRenameDialog(douData.name)
        }

        shareTxt.setOnClickListener {
            // Without a usable local file, the download runs first and then shares (isShare =
            // true).
            if (douData.path.isNullOrEmpty() || !douData.path!!.isFileExists()) {
                downloadPdf(douData, true)
            } else {
                val intent: Intent = Intent(Intent.ACTION_SEND)
                // Files are shared through the app's FileProvider authority, not as raw file
                // paths.
                val fileUri = FileProvider.getUriForFile(
                    this,
                    "com.prilaria.sign.provider",
                    File(douData.path.nullSafe())
                )

                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                startActivity(Intent.createChooser(intent, ""))
            }
        }

        exportTxt.setOnClickListener {
            val path: String?
            if (douData.path.isNullOrEmpty() || !douData.path!!.isFileExists()) {
                downloadPdf(douData, false)
            } else {
                path = douData.path
                startActivity(
                    Intent(this, CloudStorageActivity::class.java).putExtra(
                        "filePath",
                        path
                    )
                )
            }
        }

        emailTxt.setOnClickListener {
            val file = File(douData.path.nullSafe())
            // Email needs a readable local file and does nothing otherwise; it never triggers a
            // download.
            if (!file.exists() || !file.canRead()) {
                return@setOnClickListener
            }
            val emails = java.util.ArrayList<String>()
            // The copy and forward addresses are added only when their preference switch is on,
            // and they go in as CC.
            if (prefs.get("is_email_copy_enabled", false).nullSafe()) {
                emails.add(prefs.get("copy_email", "").nullSafe())
            }
            if (prefs.get("is_forward_copy_enabled", false).nullSafe()) {
                emails.add(prefs.get("forward_email", "").nullSafe())
            }

            val activity = this
            val fileUri = FileProvider.getUriForFile(
                activity,
                "com.prilaria.sign.provider",
                file
            )

            for (i in emails) {
                JLog.e(TAG, i)
            }

            val intents: java.util.ArrayList<Intent> = java.util.ArrayList<Intent>()

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_CC, emails.toTypedArray())
            intent.putExtra(Intent.EXTRA_TEXT, prefs.get("footer", "").nullSafe())
            intent.putExtra(Intent.EXTRA_STREAM, fileUri)

            // addIntentsToList fills intents; its first entry becomes the chooser target and the
            // whole list is passed as initial intents.
            addIntentsToList(activity, intents, intent)

            try {
                val emailIntent = Intent.createChooser(intents[0], "Pick an Email provider")
                val arr: Array<Parcelable> = intents.toTypedArray()
                emailIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arr)
                startActivity(emailIntent)
            } catch (ex: Exception) {
                Toast.makeText(activity, ex.message, Toast.LENGTH_LONG)
                    .show()
            }
        }

        deleteTxt.setOnClickListener {
            confirmationDialog(
                "Are you sure you want to Delete?",
                getString(R.string.delete),
                getString(R.string.cancel),
                R.color.red_text,
                R.color.colorPrimary
            ) { yes ->
                if (yes) {
                    // The record is handed to the view model and the screen closes right away,
                    // without setting a result.
                    mViewModel.delete(douData)
                    finish()
                }
            }
        }
    }

    /**
     * The file work runs on a plain thread, and everything that touches views is posted back with
     * runOnUiThread.
     */
    private fun downloadPdf(data: GetDocumentData, isShare: Boolean) {
        showProgressDialog(this)
        Thread {
            // The local name is the last path segment with a prefix added, so ".../files/abc.pdf"
            // becomes "Document_abc.pdf".
            val fileName = data.documentPath.substring(data.documentPath.lastIndexOf('/') + 1)
            val filePath = application.getFileName(fileName = "Document_$fileName")
            val file = File(filePath)
            // Set also when an earlier download pass already saved the file, which the thumbnail
            // and the share below read.
            data.path = filePath

            // The download is skipped when a non-empty file already exists. Size and thumbnail are
            // only recomputed when a download happens here.
            if (!file.exists() || file.length() == 0L) {
                MyFileDownloader.downloadFile(data.documentPath, file)
                // Size is stored as kilobytes in text form. For example, 2,621,440 bytes gives
                // "2560.0", which setViews later shows as 2.5 MB.
                data.size = (file.length().toFloat() / 1024).toString()
                data.thumb = application.saveImage(
                    getThumbFromPdf(data.path!!)!!,
                    fileName = "Document_${data.pkDocumentId}.png"
                )
            }

            // A second pass rebuilds the thumbnail when the file was already present but the image
            // is missing or was never recorded.
            if (data.thumb.isNullOrBlank() || !File(data.thumb).exists()) {
                data.thumb = application.saveImage(
                    getThumbFromPdf(data.path!!),
                    fileName = "Document_${data.pkDocumentId}.png"
                )
            }

            // The new path, size and thumbnail are written straight through the DAO on this
            // background thread.
            val dao = MyDataBase.getInstance(application).getDocumentDao()
            dao.update(data)

            runOnUiThread {
            hideProgressDialog()

            // downloadPdf is only called with douData, so douData.path here is the path set above.
            if (isShare) {
                val intent: Intent = Intent(Intent.ACTION_SEND)
                val fileUri = FileProvider.getUriForFile(
                    this,
                    "com.prilaria.sign.provider",
                    File(douData.path.nullSafe())
                )

                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                startActivity(Intent.createChooser(intent, ""))
            } else {
                startActivity(
                    Intent(this, CloudStorageActivity::class.java).putExtra(
                        "filePath",
                        data.path
                    )
                )
            }
            }

        }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A successful lock stores the returned passcode and saves isLocked = 1. The caller gets
        // isLocked and pos so it can update the matching row.
        if (requestCode == 206 && resultCode == Activity.RESULT_OK) {
            prefs.set("passcode", data!!.getStringExtra("data"))
            douData.isLocked = 1

            mViewModel.edit(douData)
            val intent = Intent()
            intent.putExtra("isLocked", douData.isLocked)
            intent.putExtra("pos", pos)
            setResult(Activity.RESULT_OK, intent)
            updateLockView()
        } else if (requestCode == 306 && resultCode == Activity.RESULT_OK) {
            douData.isLocked = 0
            mViewModel.edit(douData)
            val intent = Intent()
            intent.putExtra("isLocked", douData.isLocked)
            intent.putExtra("pos", pos)
            setResult(Activity.RESULT_OK, intent)
            updateLockView()
        } else if (requestCode == 1106 && resultCode == Activity.RESULT_OK) {
            // Missing extras default to 1 for both the signature type and the waiting flag.
            douData.documentSignatureType =
                data!!.getIntExtra("documentSignatureType", 1)
            douData.isWaitingForOthers =
                data.getIntExtra("isWaitingForOthers", 1)
            mViewModel.edit(douData)
        }
        // super is still called for every request code, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The button shows the opposite action: "lock" when unlocked, "unlock" when locked.
     */
    private fun updateLockView() {
        if (douData.isLocked == 0) {
            lockTxt.text = getString(R.string.lock)
        } else {
            lockTxt.text = getString(R.string.unlock)
        }
    }

    private fun showRenameDialog(name: String) {
        val dialog = Dialog(this, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.docu_rename_dialog_layout)
        val cancelTxt = dialog.findViewById(R.id.cancelTxt) as TextView
        val doneTxt = dialog.findViewById(R.id.doneTxt) as TextView
        val renameEt = dialog.findViewById(R.id.renameEt) as EditText
        renameEt.setText(name)
        renameEt.setSelection(renameEt.text.length)

        dialog.setOnShowListener {
            val imm: InputMethodManager = this
                .getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(renameEt, InputMethodManager.SHOW_IMPLICIT)
        }
        // An empty or whitespace-only name greys out Done and marks it not clickable.
        renameEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (renameEt.text.toString().isBlank()) {
                    doneTxt.setTextColor(
                        ContextCompat.getColor(
                            this@DocumentInfoActivity,
                            R.color.black_trans
                        )
                    )
                    doneTxt.isClickable = false
                } else {
                    doneTxt.setTextColor(
                        ContextCompat.getColor(
                            this@DocumentInfoActivity,
                            R.color.colorPrimary
                        )
                    )
                    doneTxt.isClickable = true
                }
            }
        })

        // The text is set again after the watcher is attached so the watcher sets Done's initial
        // state. The earlier setText ran before any watcher existed.
        renameEt.setText(name)
        renameEt.setSelection(renameEt.text.length)

        cancelTxt.setOnClickListener {
            dialog.dismiss()
        }

        // The blank check repeats here because setOnClickListener makes the view clickable again,
        // overriding the watcher's flag.
        doneTxt.setOnClickListener {
            if (!renameEt.text.toString().isBlank()) {
                rename(renameEt.text.toString())
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * The new name is made unique, saved through the view model, and shown at once without waiting
     * for the observer.
     */
    private fun rename(docName: String) {
        val uniqueName=getUniqueName(docName,allDoumentNames)
        douData.name=uniqueName
        mViewModel.edit(douData)
        nameTxt.text = douData.name
    }

    /**
     * Suffixes are always added to the original name, never chained. For example, "Report" with
     * "Report" and "Report (1)" taken returns "Report (2)". A name not in the list comes back
     * unchanged.
     */
    private fun getUniqueName(docName:String,allDoumentNames:List<String>) :String{
        var newName=docName
        JLog.e("getUniqueName","docName=$docName, size ${allDoumentNames.size}")
        var i=0
        while(allDoumentNames.contains(newName)){
            newName="$docName (${++i})"
            JLog.e("getUniqueName","newName=$newName")
        }
        JLog.e("getUniqueName","uniqueName=$newName")
        return newName
    }

    private fun DeleteDocument(adapterPosition: Int) {
        showProgressDialog(this)
        val api = APIManager.getAPIService()
        val id = prefs.get("pk_user_id", 0).nullSafe();
        api.deleteDocuments(
            id, douData.pkDocumentId
        ).enqueue(object : Callback<UpdateModel> {
            override fun onFailure(call: Call<UpdateModel>?, t: Throwable?) {
                hideProgressDialog()
                JLog.e(TAG, t!!.localizedMessage.toString())
                showToast(this@DocumentInfoActivity, getString(R.string.api_error_msg))
            }

            override fun onResponse(
                call: Call<UpdateModel>?,
                response: Response<UpdateModel>?
            ) {
                hideProgressDialog()
                if (response!!.code() == 200) {
                    val intent = Intent()
                    intent.putExtra("pos", pos)
                    intent.putExtra("isDelete", true)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else if (response.code() == 203) {
                    showMessage(
                        this@DocumentInfoActivity,
                        "Authentication Failed."
                    )
                } else {
                    showToast(
                        this@DocumentInfoActivity,
                        getString(R.string.api_error_msg)
                    )
                }
            }
        })
    }
}
