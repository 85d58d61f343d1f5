/*
 * Lets the user bring in a document, either from the device (gallery photos or the system PDF
 * picker) or from a cloud source: Dropbox, OneDrive, Box, Google Drive, Evernote or Egnyte. The
 * chosen file is copied into app storage and then either uploaded as a PDF through
 * UploadDcoumentAsync or opened in EditPhotoActivity. Each cloud source has an OptionSwitch:
 * toggling it signs in or out, and clicking it opens that source's picker, but only once a
 * preference flag says the user is signed in. Sign-in flags and the Dropbox token live in the
 * shared preferences from getPrefs, and onResume reads them back to set the switches. pickerType
 * remembers which source was started last, and onActivityResult uses it together with the request
 * code to route each result. Pickers started through activity.startActivityForResult deliver their
 * results to the host activity, so they reach onActivityResult here only if that activity passes
 * them on.
 */
package com.prilaria.sign.fragments.mainPages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.box.androidsdk.browse.activities.BoxBrowseFileActivity
import com.box.androidsdk.browse.service.BoxSimpleLocalCache
import com.box.androidsdk.content.BoxApiFile
import com.box.androidsdk.content.BoxConfig
import com.box.androidsdk.content.BoxException
import com.box.androidsdk.content.models.BoxFile
import com.box.androidsdk.content.models.BoxFolder
import com.box.androidsdk.content.models.BoxSession
import com.prilaria.sign.R
import com.prilaria.sign.Egnyte.EgnytePickerActivity
import com.prilaria.sign.activity.EditPhotoActivity
import com.prilaria.sign.activity.MainActivity
import com.prilaria.sign.dropbox.DropboxClientFactory
import com.prilaria.sign.dropbox.FilesActivity
import com.prilaria.sign.dropbox.GetCurrentAccountTask
import com.prilaria.sign.dropbox.PicassoClient
import com.prilaria.sign.evernote.notes.NotesActivity
import com.prilaria.sign.evernote.utils.Util
import com.prilaria.sign.fragments.BaseFragment
import com.prilaria.sign.googleDrive.GoogleDriveConfig
import com.prilaria.sign.googleDrive.GoogleDriveService
import com.prilaria.sign.googleDrive.ServiceListener
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.MyFileDownloader
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.UploadDcoumentAsync
import com.prilaria.sign.utils.getFileName
import com.prilaria.sign.utils.getImagePathFromUri
import com.prilaria.sign.utils.isFileExists
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.replaceSpacetoUnderScore
import com.prilaria.sign.utils.showToast
import com.prilaria.sign.widgets.OptionSwitch
import com.dropbox.core.DbxException
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.android.Auth
import com.dropbox.core.oauth.DbxCredential
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.users.FullAccount
import com.egnyte.androidsdk.auth.egnyte.AuthFailedException
import com.egnyte.androidsdk.auth.egnyte.EgnyteAuth
import com.egnyte.androidsdk.auth.egnyte.EgnyteAuthActivity
import com.egnyte.androidsdk.auth.egnyte.EgnyteAuthRequest
import com.egnyte.androidsdk.auth.egnyte.EgnyteAuthResponseHelper
import com.evernote.client.android.EvernoteSession
import com.google.android.gms.common.api.Scope
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.microsoft.onedrivesdk.picker.IPicker
import com.microsoft.onedrivesdk.picker.IPickerResult
import com.microsoft.onedrivesdk.picker.LinkType
import com.microsoft.onedrivesdk.picker.Picker
import com.spaceo.multipleimagepicker.PhotoPickerFragment
import kotlinx.android.synthetic.main.fragment_import_main_page.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Implements ServiceListener so the GoogleDriveService built in onViewCreated can report sign-in,
 * downloaded files, errors and cancellation back to this fragment.
 */
class ImportMainPageFragment : BaseFragment(), ServiceListener {

    /**
     * Assigned in onViewCreated. The Google Drive switch listeners and getDriveService use it, so
     * none of them may run before the view is created.
     */
    private lateinit var googleDriveService: GoogleDriveService

    private val TAG = this::class.java.simpleName
    /**
     * Holds "dropBox", "oneDrive", "box", "googleDrive" or "evernote" for the source started last,
     * or "" when none. It is not saved in the instance state, so it starts empty again whenever
     * the fragment is rebuilt.
     */
    private var pickerType = ""

    /**
     * Matched in onActivityResult, where the result of the Egnyte sign-in screen is parsed.
     */
    private val REQUEST_CODE_AUTH = 42
    /**
     * Used only to start the Google consent screen taken from a UserRecoverableAuthIOException.
     * There is no branch of its own for it in onActivityResult; its result reaches
     * googleDriveService only through the "googleDrive" pickerType branch.
     */
    private val REQUEST_CODE_GOOGLE_AUTH = 43

    /**
     * Download link of the last file picked in OneDrive. It is set and null-checked in
     * onActivityResult before the download task starts.
     */
    private var mDownloadUrl: Uri? = null


    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is created. Its callback only logs the result code and the returned Uri.
     */
    var filePickerLaunch = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        Log.i("res", "pick file ${it.resultCode} ${it.data?.data}")
    }

    /**
     * Created in onViewCreated from ONEDRIVE_APP_ID and null before that. The OneDrive click
     * listener checks it for null, while onActivityResult dereferences it with !!.
     */
    private var mPicker: IPicker? = null

    /**
     * Box session, created fresh each time the Box switch is turned on. It is reused by the Box
     * browser and the download in onActivityResult, and onResume reads its userId to confirm
     * sign-in.
     */
    private var session: BoxSession? = null


    /**
     * Result path for a Drive file picker. On RESULT_OK it reads the "file_id" extra, downloads
     * that file's content, writes it to a new PDF and uploads it. Other result codes do nothing,
     * and so does a null Drive client.
     */
    var activityResultLaunch: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        Log.e("onActivityResult", "result.resultCode -> ${it.resultCode} ")
        when (it.resultCode) {
            Activity.RESULT_OK -> {
                val mDriveService = getDriveService()
                if (mDriveService != null) {
                    // The whole file is held in memory until the download ends, and only then
                    // written to disk.
                    val outPutStream = ByteArrayOutputStream()
                    Log.e("download ", "start")
                    // The download runs off the main thread; the file is written once it has ended
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            // GlobalScope.async runs the blocking Drive call on
                            // Dispatchers.Default. await suspends the main-thread coroutine, and
                            // any exception from the download is rethrown here so the catch below
                            // can show the error toast.
                            GlobalScope.async { mDriveService.Files().get(it.data?.getStringExtra("file_id")).executeMediaAndDownloadTo(outPutStream) }.await()
                        } catch (e: Exception) {
                            requireContext().showToast(getString(R.string.api_error_msg))
                            return@launch
                        }
                        Log.e("download ", "complete")

                        // The name is the current time in whole seconds. For example, 12345678 ms
                        // gives "12345.pdf", so two downloads within the same second share a name
                        // and FileOutputStream overwrites the first.
                        val file = getFile("${(System.currentTimeMillis() / 1000)}.pdf")
                        val fileOS = FileOutputStream(file)
                        val mByteArray = outPutStream.toByteArray()
                        fileOS.write(mByteArray)
                        fileOS.close()
                        uploadInternalPdf(file)
                    }

                }
            }
        }
    }


    companion object {

        private const val POS = "pos"
        /**
         * Stores the page position in the arguments under POS.
         */
        fun newInstance(pos: Int) = ImportMainPageFragment().apply {
            arguments = bundleOf(POS to pos)
        }

        /**
         * Only the context and app_key are handed on to Dropbox's Auth. The returned token is read
         * later, in dropBoxOnResume and getAccessToken, through Auth.getOAuth2Token.
         */
        fun startOAuth2Authentication(context: Context?, app_key: String?, scope: String?) {
            Auth.startOAuth2Authentication(context, app_key)
        }

        private const val USE_SLT = false

        /**
         * App key passed to startOAuth2Authentication when the Dropbox switch is turned on without
         * a saved token.
         */
        val DROP_BOX_APP_KEY = "YOUR_DROPBOX_APP_KEY"
        val DROP_BOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET"


        /**
         * Request codes matched in onActivityResult. The Box browser returns under
         * REQUEST_CODE_FILE_PICKER, Dropbox's FilesActivity under DROPBOX_FILE_REQUEST_CODE, the
         * system PDF picker under 50, Evernote's NotesActivity under REQUEST_CODE_IMAGE_PICKER and
         * the Egnyte picker under 4. The Drive file list answers with the literal 999, which must
         * not clash with any of these.
         */
        const val REQUEST_CODE_FILE_PICKER = 1
        const val DROPBOX_FILE_REQUEST_CODE = 2
        private const val REQUEST_CODE_PDF_FILE_PICKER = 50
        private const val REQUEST_CODE_IMAGE_PICKER = 3
        private const val REQUEST_CODE_EGNYTE_PICKER = 4
        const val ONEDRIVE_APP_ID = "YOUR_ONEDRIVE_APP_ID"

        /**
         * Box folder id and name that the Box browser opens first, built with
         * BoxFolder.createFromIdAndName.
         */
        const val ROOT_FOLDER_NAME = "All Files"
        const val ROOT_FOLDER_ID = "0"
    }


    /**
     * Only inflates the layout. The synthetic view properties used by the listeners are valid only
     * after this returns, so the views are set up in onViewCreated and onResume instead.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        setLogin()
        return inflater.inflate(R.layout.fragment_import_main_page, container, false)
    }


    /**
     * Called from every onResume, so the switch listeners are set again on each resume. For each
     * source, OnSwitchListener signs in or out, and OnItemClickListener opens the picker only when
     * that source's preference flag is true.
     */
    private fun onClickFun() {

        switchDropBox.setListener(object : OptionSwitch.OptionsSwitchViewListener {
            override fun OnItemClickListener() {
                val isDrop = getPrefs().getBoolean("isDropBOx", false)
                JLog.e("PreferenceHelper get", "Key = isDropBOx , value = $isDrop")

                // With "isDropBOx" false, a click does nothing. Otherwise FilesActivity opens on
                // the host activity and its result comes back under DROPBOX_FILE_REQUEST_CODE.
                if (isDrop) {
                    pickerType = "dropBox"
                    activity!!.startActivityForResult(FilesActivity.getIntent(context, "", false), DROPBOX_FILE_REQUEST_CODE)
                }
            }

            override fun OnSwitchListener(isChecked: Boolean) {
                if (isChecked) {

                    val token = getPrefs().getString("dropBoxKey", "")
                    JLog.e("PreferenceHelper get", "Key = dropBoxKey , value = $token")
                    // OAuth starts only when no token is saved; turning the switch on with a saved
                    // token changes nothing here. pickerType is set first because dropBoxOnResume
                    // and getAccessToken accept the returned token only while it is "dropBox".
                    if (token == "") {
                        pickerType = "dropBox"
                        startOAuth2Authentication(context, DROP_BOX_APP_KEY, null)
                        return
                    }
                }
                // Turning the switch off clears both the flag and the saved token, so the next
                // sign-in goes through OAuth again.
                if (!isChecked) {
                    pickerType = ""
                    PreferenceHelper.set(getPrefs(), "isDropBOx", false)
                    PreferenceHelper.set(getPrefs(), "dropBoxKey", "")
                }
            }
        })
        switchOneDrive.setListener(object : OptionSwitch.OptionsSwitchViewListener {
            override fun OnItemClickListener() {
                val isOneDrive = getPrefs().getBoolean("isOneDrive", false)
                JLog.e("PreferenceHelper get", "Key = isOneDrive , value = $isOneDrive")
                if (isOneDrive) {
                    pickerType = "oneDrive"

                    // Asks the OneDrive picker for a download link. The onActivityResult branch
                    // accepts only that link type.
                    val type = LinkType.DownloadLink
                    if (mPicker != null) {
                        mPicker!!.startPicking(activity, type)
                    }
                }
            }

            override fun OnSwitchListener(isChecked: Boolean) {
                if (isChecked) {
                    // When the OneDrive app package is present the flag is set at once. Otherwise
                    // the store listing for that package is opened and the flag stays false, so
                    // the switch falls back on the next onResume. pickerType is not set on this
                    // path.
                    if (appInstalledOrNot("com.microsoft.skydrive")) {
                        PreferenceHelper.set(getPrefs(), "isOneDrive", true)
                    } else {
                        startActivity(Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.microsoft.skydrive")))
                    }

                } else {
                    pickerType = ""
                    PreferenceHelper.set(getPrefs(), "isOneDrive", false)
                }

            }
        })
        switchBox.setListener(object : OptionSwitch.OptionsSwitchViewListener {
            override fun OnItemClickListener() {
                val isBox = getPrefs().getBoolean("isBOx", false)
                JLog.e("PreferenceHelper get", "Key = isBOx , value = $isBox")
                if (isBox) {
                    pickerType = "box"

                    Log.e("checkId", "$ROOT_FOLDER_ID $ROOT_FOLDER_NAME ")
                    // Opens the Box browser at the root folder with the current session. The
                    // picked BoxFile comes back under REQUEST_CODE_FILE_PICKER.
                    activity!!.startActivityForResult(
                        BoxBrowseFileActivity.getLaunchIntent(context, BoxFolder.createFromIdAndName(ROOT_FOLDER_ID, ROOT_FOLDER_NAME), session), REQUEST_CODE_FILE_PICKER,
                    )
                }
            }

            override fun OnSwitchListener(isChecked: Boolean) {
                if (isChecked) {
                    pickerType = "box"
                    // The cache is set and a new BoxSession is created each time the switch is
                    // turned on. authenticate runs only when the flag is false. onResume then sets
                    // "isBOx" once the session reports a userId while pickerType is still "box".
                    BoxConfig.setCache(BoxSimpleLocalCache())
                    session = BoxSession(context)


                    val isBox = getPrefs().getBoolean("isBOx", false)
                    JLog.e("PreferenceHelper get", "Key = isBOx , value = $isBox")
                    if (isBox == false) {
                        session?.authenticate(context)
                    }

                } else {
                    PreferenceHelper.set(getPrefs(), "isBOx", false)
                    session?.logout()
                }
            }
        })
        switchGoogleDrive.setListener(object : OptionSwitch.OptionsSwitchViewListener {
            override fun OnItemClickListener() {
                JLog.e("import", "drive click")

                // accessDriveFiles runs before pickerType is set. The list comes back
                // asynchronously, though, so by the time its result arrives pickerType is already
                // "googleDrive" and onActivityResult passes the result to googleDriveService.
                accessDriveFiles()

                pickerType = "googleDrive"
            }

            override fun OnSwitchListener(isChecked: Boolean) {
                if (isChecked) {
                    pickerType = "googleDrive"
                    // Sign-in is started here; the "isDrive" flag is written later, in loggedIn,
                    // when googleDriveService reports success.
                    googleDriveService.auth()
                } else {
                    PreferenceHelper.set(getPrefs(), "isDrive", false)
                    pickerType = ""
                    googleDriveService.logout()
                }
            }
        })
        switchEvernote.setListener(object : OptionSwitch.OptionsSwitchViewListener {
            override fun OnItemClickListener() {
                val isLoggedIn = getPrefs().getBoolean("isEverNote", false)
                JLog.e("PreferenceHelper get", "Key = isEverNote , value = $isLoggedIn")
                if (isLoggedIn) {
                    pickerType = "evernote"
                    // Opens NotesActivity with empty "dataUrl" and "title" extras. Its result
                    // returns under REQUEST_CODE_IMAGE_PICKER as an "imageUrl" extra.
                    val intent = Intent(activity, NotesActivity::class.java)
                    intent.putExtra("isFromCloud", false)
                    intent.putExtra("dataUrl", "")
                    intent.putExtra("title", "")
                    activity!!.startActivityForResult(intent, REQUEST_CODE_IMAGE_PICKER)
                }
            }

            override fun OnSwitchListener(isChecked: Boolean) {
                if (isChecked) {

                    // Authenticates only when the Evernote session is not already logged in. The
                    // "isEverNote" flag is written by evernoteLoginFinished.
                    if (!EvernoteSession.getInstance().isLoggedIn) {
                        EvernoteSession.getInstance().authenticate(activity)
                        pickerType = "evernote"
                    }
                } else {
                    PreferenceHelper.set(getPrefs(), "isEverNote", false)
                    Util.logout(activity)
                }

            }
        })
        switchEgnyte.setListener(object : OptionSwitch.OptionsSwitchViewListener {
            override fun OnItemClickListener() {
                val info = EgnyteAuthResponseHelper.loadFromPrefs(context)
                val isLoggedIn = getPrefs().getBoolean("isEgnyte", false)
                JLog.e("PreferenceHelper get", "Key = isEgnyte , value = $isLoggedIn")
                // Both the flag and the stored Egnyte auth result must be present. The stored
                // result is passed to EgnytePickerActivity, which returns a local file path under
                // REQUEST_CODE_EGNYTE_PICKER.
                if (isLoggedIn && info != null) {
                    val intent = Intent(context, EgnytePickerActivity::class.java)
                    intent.putExtra("EgnyteAuthResult", info)
                    activity!!.startActivityForResult(intent, REQUEST_CODE_EGNYTE_PICKER)
                }
            }

            override fun OnSwitchListener(isChecked: Boolean) {
                if (isChecked) {
                    // Starts the Egnyte sign-in screen. Its result is parsed in onActivityResult
                    // under REQUEST_CODE_AUTH, saved, and then applied to the switch by
                    // egynteOnResume.
                    val builder = EgnyteAuthRequest.Builder("YOUR_EGNYTE_API_KEY", "YOUR_EGNYTE_SHARED_SECRET")
                    val intent = Intent(activity, EgnyteAuthActivity::class.java)
                    intent.putExtra("auth_request", builder.build())
                    activity!!.startActivityForResult(intent, REQUEST_CODE_AUTH)
                } else {
                    PreferenceHelper.set(getPrefs(), "isEgnyte", false)
                    // Turning the switch off clears the flag and the stored Egnyte auth together,
                    // so the next click finds nothing to open.
                    EgnyteAuthResponseHelper.logout(context)
                }
            }
        })
        galleryOS.setOnClickListener {
            // Shows the photo picker on the host's fragment manager. When the fragment is detached
            // and activity is null, nothing happens.
            activity?.apply {
                supportFragmentManager?.let {
                    PhotoPickerFragment.newInstance(true, true, 10, R.style.MultiplePhotoPicker)
                        .show(it, "picker")
                }
            }
        }

        fileManagerOS.setOnClickListener {
            /*PDF Picker*/
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                type = "application/pdf"
                // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream,
                // which onActivityResult needs in order to copy the bytes through a file
                // descriptor.
                addCategory(Intent.CATEGORY_OPENABLE)
            }
            activity?.startActivityForResult(intent, REQUEST_CODE_PDF_FILE_PICKER)
        }
    }

    private fun setLogin() {

    }


    /**
     * Lists Drive files when a client can be built; otherwise it does nothing, and getDriveService
     * may start sign-in. The listing starts at once on a background dispatcher, and the Deferred
     * is handed to showDriveFiles on the main thread.
     */
    private fun accessDriveFiles() {
        googleDriveService.checkLoginStatus()
        val mDriveService = getDriveService()
        if (mDriveService != null) {
            showProgressDialog(requireContext())
            val deferred = GlobalScope.async {
                mDriveService.files().list().execute()
            }
            GlobalScope.launch(Dispatchers.Main) {
                // The listing's failure comes out of await, in showDriveFiles
                try {
                    showDriveFiles(deferred)
                } catch (exception: UserRecoverableAuthIOException) {
                    hideProgressDialog()
                    requireActivity().startActivityForResult(exception.intent, REQUEST_CODE_GOOGLE_AUTH)
                } catch (e: Exception) {
                    hideProgressDialog()
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds a Drive client only for a signed-in account that has been granted both the DRIVE and
     * DRIVE_FILE scopes. With an account but a missing scope, it starts sign-in again and returns
     * null. With no account, it returns null without starting sign-in.
     */
    fun getDriveService(): Drive? {
        val mCredential = GoogleAccountCredential.usingOAuth2(
            requireContext(), listOf(DriveScopes.DRIVE_FILE)
        )
        val googleAccountSignedIn = googleDriveService.getGoogleAccount()

        if (googleAccountSignedIn != null) {
            if (googleAccountSignedIn.grantedScopes.contains(Scope(DriveScopes.DRIVE)) && googleAccountSignedIn.grantedScopes.contains(Scope(DriveScopes.DRIVE_FILE))) {
                if (mCredential == null) {
                    Log.e("credential", "null")
                } else {
                    Log.e("credential", "not null")
                }
                // The credential is tied to the signed-in account before the client is built, so
                // the requests use that account's token.
                mCredential.selectedAccount = googleAccountSignedIn.account
                return Drive.Builder(
                    AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), mCredential
                ).setApplicationName(getString(R.string.app_name)).build()
            } else {
                googleDriveService.auth()
            }
        }
        return null
    }


    /**
     * Joins the Uris into one log line, then opens EditPhotoActivity with the whole list under
     * "list".
     */
    fun getURI(photos: ArrayList<Uri?>) {
        val pickedImage = photos.joinToString(separator = "\n") { it.toString() }
        Log.e("frgmentImages", pickedImage)
        startActivity(Intent(context, EditPhotoActivity::class.java).putParcelableArrayListExtra("list", photos))
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The gallery and file manager entries have no sign-in, so their switches are hidden.
        galleryOS.hideSwitch(View.GONE)
        fileManagerOS.hideSwitch(View.GONE)
        mPicker = Picker.createPicker(ONEDRIVE_APP_ID)
        googleDriveService = GoogleDriveService(
            requireActivity(), GoogleDriveConfig(
                getString(R.string.source_google_drive), GoogleDriveService.documentMimeTypes
            )
        )
        // The listener is set before checkLoginStatus, so any callback that check makes reaches
        // this fragment.
        googleDriveService.serviceListener = this
        googleDriveService.checkLoginStatus()

        // The Box client settings are static and set here, before any BoxSession is created by the
        // Box switch.
        BoxConfig.IS_LOG_ENABLED = true
        BoxConfig.CLIENT_ID = "YOUR_BOX_CLIENT_ID"
        BoxConfig.CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET"


    }

    /**
     * dropBoxOnResume runs first so that a token returned by Dropbox OAuth is stored before the
     * switches are read. Each switch is then set from its preference flag.
     */
    override fun onResume() {
        super.onResume()

        dropBoxOnResume()
        onClickFun()
        Log.e("import", "onResume")
        // A Box sign-in counts only if this fragment started it (pickerType "box") and the session
        // now has a userId.
        if (pickerType == "box" && session?.userId != null) {
            PreferenceHelper.set(getPrefs(), "isBOx", true)
        }
        val isBox = getPrefs().getBoolean("isBOx", false)
        JLog.e("PreferenceHelper get", "Key = isBOx , value = $isBox")
        if (isBox) {

            switchBox.setCheck(true)
        } else {

            switchBox.setCheck(false)
        }

        /*Drive*/
        val isDriveLogin = getPrefs().getBoolean(
            "isDrive", false
        )
        JLog.e("PreferenceHelper get", "Key = isDrive , value = $isDriveLogin")
        if (isDriveLogin) {
            switchGoogleDrive.setMyChecked(true)

        } else {
            switchGoogleDrive.setCheck(false)
        }
        /*OneDrive*/
        val isOneDrive = getPrefs().getBoolean(
            "isOneDrive", false
        )
        JLog.e("PreferenceHelper get", "Key = isOneDrive , value = $isOneDrive")
        if (isOneDrive) {
            switchOneDrive.setMyChecked(true)
        } else {
            switchOneDrive.setMyChecked(false)
        }
        /*EverNote*/
        val isEvernote = getPrefs().getBoolean(
            "isEverNote", false
        )
        JLog.e("PreferenceHelper get", "Key = isEverNote , value = $isEvernote")
        if (isEvernote) {
            switchEvernote.setMyChecked(true)
        } else {
            switchEvernote.setCheck(false)
        }
        /*DropBox*/
        val token = getPrefs().getString("dropBoxKey", "")
        JLog.e("PreferenceHelper get", "Key = dropBoxKey , value = $token")

        // Only the off state is set here. The Dropbox switch is turned on by getAccessToken, which
        // dropBoxOnResume has already called.
        if (token == "") {
            PreferenceHelper.set(getPrefs(), "isDropBOx", false)
            switchDropBox.setCheck(false)
        }
        /*Egnyte*/
        val isEgnyte = getPrefs().getBoolean("isEgnyte", false)
        JLog.e("PreferenceHelper get", "Key = isEgnyte , value = $isEgnyte")
        switchEgnyte.setMyChecked(isEgnyte.nullSafe())
    }


    @Throws(DbxException::class)
    fun listDropboxFolders(folderPath: String) {
    }


    /**
     * Prefers a fresh token from Auth, which is read only while pickerType is "dropBox"; that
     * token is saved, and the flag and switch are turned on. Otherwise it falls back to the saved
     * token. With neither, the flag and switch are turned off. For example, right after OAuth
     * returns, the new token is stored; on a later resume with pickerType "", the saved-token path
     * runs.
     */
    fun getAccessToken() {
        val accessToken = if (pickerType == "dropBox") Auth.getOAuth2Token() else null
        if (accessToken != null) {
            PreferenceHelper.set(getPrefs(), "isDropBOx", true)
            switchDropBox.setMyChecked(true)
            PreferenceHelper.set(getPrefs(), "dropBoxKey", accessToken.toString())
            Log.e("import", "accessToken$accessToken")
            getClient(accessToken)
        } else {

            val token = getPrefs().getString("dropBoxKey", "")
            JLog.e("PreferenceHelper get", "Key = dropBoxKey , value = $token")
            if (token != "") {
                PreferenceHelper.set(getPrefs(), "isDropBOx", true)
                switchDropBox.setMyChecked(true)
                val savedToken = getPrefs().getString("dropBoxKey", "")
                JLog.e("PreferenceHelper get", "Key = dropBoxKey , value = $savedToken")
                getClient(savedToken)
            } else {
                PreferenceHelper.set(getPrefs(), "isDropBOx", false)
                switchDropBox.setCheck(false)
            }


        }
    }

    /**
     * Builds a new client from the given token on each call; nothing is cached here.
     */
    fun getClient(accessToken: String?): DbxClientV2 {
        val requestConfig = DbxRequestConfig("dropbox/sample-app", "en_US")
        Log.e("import", "getClient$requestConfig")
        return DbxClientV2(requestConfig, accessToken)
    }


    /*DropBox*/
    private fun initAndLoadData(accessToken: String) {
        DropboxClientFactory.init(accessToken)
        PicassoClient.init(activity, DropboxClientFactory.getClient())
        loadData()
    }

    private fun initAndLoadData(dbxCredential: DbxCredential) {
        DropboxClientFactory.init(dbxCredential)
        PicassoClient.init(activity, DropboxClientFactory.getClient())
        loadData()
    }

    /**
     * Runs GetCurrentAccountTask only when the factory has a client.
     */
    private fun loadData() {
        val client = DropboxClientFactory.getClient()
        if (client != null) {
            GetCurrentAccountTask(client, object : GetCurrentAccountTask.Callback {
                override fun onComplete(result: FullAccount?) {
                }

                override fun onError(e: Exception?) {
                }
            }).execute()
        }
    }

    /**
     * The switch and the "isEgnyte" flag follow whether a stored Egnyte auth result exists. It is
     * called after a successful parse under REQUEST_CODE_AUTH.
     */
    private fun egynteOnResume() {

        val result = EgnyteAuthResponseHelper.loadFromPrefs(context)
        if (result != null) {
            PreferenceHelper.set(getPrefs(), "isEgnyte", true)
            switchEgnyte.setMyChecked(true)
        } else {
            PreferenceHelper.set(getPrefs(), "isEgnyte", false)
            switchEgnyte.setMyChecked(false)
        }
    }

    private fun dropBoxOnResume() {
        // Store accessToken in SharedPreferences, under the one key that unlinking clears; a
        // token from the sign-in flow is taken only while that flow is the one under way
        var accessToken = getPrefs().getString("dropBoxKey", "")
        if (accessToken.isNullOrEmpty()) {
            accessToken = if (pickerType == "dropBox") Auth.getOAuth2Token() else null
            if (accessToken != null) {
                getPrefs().edit().putString("dropBoxKey", accessToken).apply()
                initAndLoadData(accessToken)
            }
        } else {
            initAndLoadData(accessToken)
        }
        // Remember the current Dropbox user id
        val uid = Auth.getUid()
        val storedUid = getPrefs().getString("user-id", null)
        if (uid != null && uid != storedUid) {
            getPrefs().edit().putString("user-id", uid).apply()
        }
        // getAccessToken then reads the same token again and sets the Dropbox switch and flag from
        // it.
        getAccessToken()
    }

    /**
     * Uploads a file already in app storage. The name and absolute path go to UploadDcoumentAsync.
     * Progress messages go into the open progress dialog. On success the dialog is hidden,
     * MainActivity's ViewPager jumps to page 0 without animation and the rating dialog is shown.
     * On error a toast is shown. The callbacks use activity!! and cast it to MainActivity, so they
     * expect the fragment to still be attached to that activity.
     */
    private fun uploadInternalPdf(file: File) {

        UploadDcoumentAsync(requireActivity().application, file.name, null, 1, 1, 0, 0, mCallBack = object : UploadDcoumentAsync.CallBack {
            override fun onProgress(message: String) {
                activity!!.runOnUiThread {
                    if (mProgressDialog != null) {
                        mProgressDialog!!.setMessage(message)
                    }
                }
            }

            override fun onPreExecute() {

            }

            override fun onPostExecute(data: GetDocumentData) {
                activity!!.runOnUiThread {

                    hideProgressDialog()
                    (activity as MainActivity).findViewById<ViewPager>(R.id.viewpager).setCurrentItem(0, false)
                    (activity as MainActivity).showRatingDialog("review_importing_document", false)

                }
            }

            override fun onError() {
                activity!!.runOnUiThread {
                    context!!.showToast(getString(R.string.api_error_msg))
                    hideProgressDialog()
                }
            }

            override fun onAWSDocumentUpload(path: String) {

            }
        }, filePath = file.absolutePath).execute()
    }

    /**
     * Returns a path under a "downloaded" folder and creates that folder, but not the file. On API
     * 24 and below the folder sits in the app's external Ringtones directory; above that it sits
     * in internal filesDir. For example, on API 29 "a.pdf" maps to filesDir/downloaded/a.pdf.
     */
    private fun getFile(fileName: String): File {
        val file = File(requireContext().filesDir, "downloaded")
        val mF: File
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            mF = File(
                requireContext().getExternalFilesDir(Environment.DIRECTORY_RINGTONES)?.path + "/downloaded",
                fileName
            )
            mF.parentFile.mkdirs()
        } else {
            mF = File(file, fileName)
        }
        mF.parentFile.mkdirs()
        return mF
    }

    /**
     * For a content Uri, it takes DISPLAY_NAME from the first row. Otherwise it takes the text
     * after the last slash of the path: "/docs/x.pdf" gives "x.pdf", a path with no slash is kept
     * whole, and a null path gives null. Calls written as context.getFileName(fileOutputName =
     * ...) go to the imported extension, not to this method.
     */
    fun getFileName(uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            requireContext().contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
        }
        if (result == null) {
            result = uri.path
            val cut = result?.lastIndexOf('/')
            if (cut != -1) {
                result = cut?.let { result?.substring(it + 1) }
            }
        }
        return result
    }

    /**
     * The branches below are separate ifs, not a chain. The pickerType branches run for any
     * request code, and the OneDrive branch returns early when its picker did not produce the
     * result, which also skips the Box and Dropbox branches after it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i("res", "oAR IMPF $requestCode $resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("onActivityResult", "called $requestCode")
        Log.e("onActivityResult", "called file_id ${data?.getStringExtra("file_id")}")
        when (requestCode) {
            REQUEST_CODE_PDF_FILE_PICKER -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {


                        data.data?.let { uri ->
                            Log.i("res", "uri $uri")

                            // Opens the picked document read-only through the content resolver,
                            // then copies it byte by byte into app storage before uploading.
                            val parcelFileDescriptor = requireContext().contentResolver.openFileDescriptor(uri, "r")
                            val fileDescriptor = parcelFileDescriptor?.fileDescriptor

                            val inputStream: FileInputStream = FileInputStream(fileDescriptor)
                            // A null display name throws here, and the catch below logs it, so
                            // nothing is uploaded.
                            val file = getFile(getFileName(uri)!!.replaceSpacetoUnderScore())
                            val fos = FileOutputStream(file)
                            // A provider that streams the file (a pipe) tells no size, so the
                            // buffer's size is not taken from it
                            val buffer = ByteArray(8 * 1024)
                            var read = 0
                            // The assignment inside the condition keeps the count from each read.
                            // The loop stops once read returns -1 at end of stream.
                            while (inputStream.read(buffer, 0, buffer.size).also { read = it } > 0) {
                                fos.write(buffer, 0, read)
                            }
                            inputStream.close()
                            fos.close()
                            uploadInternalPdf(file)
                        }

                    } catch (e: Exception) {
                        Log.i("res", "pdf select error: ${e.printStackTrace()}")
                    }
                }
            }
        }
        if (requestCode == REQUEST_CODE_EGNYTE_PICKER &&
            resultCode == Activity.RESULT_OK
        ) {
            JLog.e(TAG, data!!.getStringExtra("data")!!)
            val file = File(data.getStringExtra("data")!!)
            // The extension is lowercased, so "A.PDF" counts as a PDF. PDFs are copied into app
            // storage and uploaded; any other file opens in EditPhotoActivity.
            if (file.extension.toLowerCase() == "pdf") {
                val destination = getFile(file.name.replaceSpacetoUnderScore())
                file.copyTo(destination, true)
                uploadInternalPdf(destination)
            } else {
                startActivity(Intent(context, EditPhotoActivity::class.java).putExtra("data", file.absolutePath))
            }
        }
        if (requestCode == REQUEST_CODE_IMAGE_PICKER &&
            resultCode == Activity.RESULT_OK
        ) {
            val imagePathUri = data!!.getStringExtra("imageUrl")
            // A blank or missing "imageUrl" is skipped. Otherwise the Uri is resolved to a file
            // path for EditPhotoActivity.
            if (!imagePathUri.isNullOrBlank()) {
                val path = requireContext().getImagePathFromUri(Uri.parse(imagePathUri))
                JLog.e("imageUrl", path!!)
                startActivity(Intent(context, EditPhotoActivity::class.java).putExtra("data", requireContext().getImagePathFromUri(Uri.parse(imagePathUri))))
            }
        }
        // The file picked in DriveFileListActivity (showDriveFiles) is downloaded under the progress,
        // then goes on as the other pickers' files do
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            val stream = ByteArrayOutputStream()
            showProgressDialog(requireContext())
            GlobalScope.launch(Dispatchers.Main) {
                // A failed download is told, not rethrown on the main thread
                try {
                    GlobalScope.async { downloadDriveFile(getDriveService()!!, data, stream) }.await()
                } catch (e: Exception) {
                    requireContext().showToast(getString(R.string.api_error_msg))
                    return@launch
                } finally {
                    // finally hides the dialog on both paths, so it is gone before the error toast
                    // or the file handling.
                    hideProgressDialog()
                }
                // The "file_name" extra from the Drive list names the local copy. PDFs are
                // uploaded, and anything else opens in EditPhotoActivity.
                val file = getFile(data!!.getStringExtra("file_name")!!.replaceSpacetoUnderScore())
                file.writeBytes(stream.toByteArray())
                if (file.extension.toLowerCase() == "pdf") uploadInternalPdf(file)
                else startActivity(Intent(context, EditPhotoActivity::class.java).putExtra("data", file.absolutePath))
            }
        }
        /*googleDrive*/
        if (pickerType == "googleDrive") {
            // Every result is passed on while pickerType is "googleDrive", including 999 and
            // REQUEST_CODE_GOOGLE_AUTH.
            googleDriveService.onActivityResult(requestCode, resultCode, data)
        }
        if (requestCode == REQUEST_CODE_AUTH) {
            try {
                // A failed sign-in (AuthFailedException) is swallowed, which leaves the stored
                // auth and the "isEgnyte" flag as they were.
                val result = EgnyteAuth.parseResult(resultCode, data)
                if (result != null) {
                    EgnyteAuthResponseHelper.saveIntoPrefs(result, context)
                    egynteOnResume()
                }
            } catch (ex: AuthFailedException) {
            }
        }
        /*OneDrive*/
        if (pickerType == "oneDrive") {
            // getPickerResult gives null for a result that is not the OneDrive picker's, and this
            // returns from the whole method.
            val pickerResult = mPicker!!.getPickerResult(requestCode, resultCode, data) ?: return
            PreferenceHelper.set(getPrefs(), "isOneDrive", true)
            // The check matches substrings of the lowercased name: "scan.PNG" passes, "notes.docx"
            // is rejected, and so is any name without one of these four endings in it.
            if (!listOf(".jpg", ".jpeg", ".pdf", ".png").any { pickerResult.name.toLowerCase().contains(it) }) {
                Toast.makeText(context, "Please select only image", Toast.LENGTH_SHORT).show()
            } else if (pickerResult.linkType === LinkType.DownloadLink) {
                mDownloadUrl = pickerResult.getLink()
                Log.e("downloadLinkOneDrive", mDownloadUrl.toString())
                if (mDownloadUrl == null) {
                    return
                }
                showProgressDialog(requireContext())
                // Downloads on the AsyncTask's background thread. Its onPostExecute hides the
                // dialog and routes the file.
                downloadAsyncTask(pickerResult).execute()
            }
        }
        /*Box*/

        if (requestCode == REQUEST_CODE_FILE_PICKER && resultCode == Activity.RESULT_OK) {
            Log.e("download", "result")
            val boxFile = data!!.getSerializableExtra("extraBoxFile") as BoxFile
            if (!listOf(".jpg", ".jpeg", ".pdf", ".png").any { boxFile.name.toLowerCase().contains(it) }) {
                Toast.makeText(context, "Please select only image", Toast.LENGTH_SHORT).show()
            } else {
                showProgressDialog(requireContext())

                // The Timer runs the download on its own background thread after 50 ms, because
                // the Box download request blocks while it sends.
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        val fileName = context!!.getFileName(fileOutputName = boxFile.name)
                        val downloadedBoxFile = File(fileName)

                        try {
                            // Creates an empty file at the destination path. An IOException is
                            // only logged, and the download is still attempted.
                            downloadedBoxFile.createNewFile()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        val fileApi = BoxApiFile(session)
                        Log.e("download", "call")
                        try {
                            fileApi.getDownloadRequest(downloadedBoxFile, boxFile.id).setProgressListener { numBytes, totalBytes ->
                                Log.e("download", "dowanload")
                                // Fraction of the bytes arrived: 1 once every byte has arrived
                                val progress = numBytes.toDouble() / totalBytes
                                Log.e("upload", "upload$progress")
                                if (progress == 1.0) {
                                    if (File(fileName).extension.toLowerCase() == "pdf") {
                                        hideProgressDialog()
                                        val file =
                                            getFile(File(fileName).name.replaceSpacetoUnderScore())
                                        // The downloaded PDF is copied into the "downloaded"
                                        // folder under the replaceSpacetoUnderScore name before
                                        // upload.
                                        File(fileName).copyTo(file, true)
                                        uploadInternalPdf(file)
                                    } else {

                                        hideProgressDialog()
                                        startActivity(
                                            Intent(context, EditPhotoActivity::class.java).putExtra(
                                                "data",
                                                downloadedBoxFile.absolutePath
                                            )
                                        )
                                    }

                                }
                            }.send()
                        } catch (e: BoxException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }, 50)
            }
        }

        if (requestCode == DROPBOX_FILE_REQUEST_CODE) {

            // Back from the picker returns no data
            val result = data?.getStringExtra("dropBoxImage") ?: return

            Log.e("result", "getResult$result")
            // A PDF is copied into app storage, uploaded, and ends the branch. Any other path,
            // blank included, goes on to the existence check.
            if (result!!.isNotBlank()) {
                val extension = File(result).extension.toLowerCase()
                if (extension == "pdf") {
                    val file =
                        getFile(File(result).name.replaceSpacetoUnderScore())
                    File(result).copyTo(file, true)
                    uploadInternalPdf(file)
                    return
                }
            }
            // Opens EditPhotoActivity only when the returned path names an existing file;
            // otherwise nothing happens.
            if (result.isFileExists()) {
                startActivity(
                    Intent(
                        context, EditPhotoActivity::class.java
                    ).putExtra("data", result)
                )
            }
        }
    }


    override fun loggedIn() {
        // Sets the "isDrive" flag that onResume reads to turn the Google Drive switch on.
        PreferenceHelper.set(getPrefs(), "isDrive", true)
        Log.e("loggedIn", "called")
    }

    /**
     * Routes a file downloaded by GoogleDriveService like the other sources: PDFs are copied into
     * app storage and uploaded, and anything else opens in EditPhotoActivity.
     */
    override fun fileDownloaded(file: java.io.File) {
        Log.e("fileDownloaded", file.absolutePath)
        if (file.extension.toLowerCase() == "pdf") {
            val destination = getFile(file.name.replaceSpacetoUnderScore())
            file.copyTo(destination, true)
            uploadInternalPdf(destination)
        } else {
            startActivity(Intent(context, EditPhotoActivity::class.java).putExtra("data", file.absolutePath))
        }
    }

    override fun handleError(exception: Exception) {
        Log.e("handleError", exception.localizedMessage)
    }

    override fun cancelled() {
    }

    /**
     * Sets the Evernote switch and flag from the sign-in outcome; both follow isSuccess.
     */
    fun evernoteLoginFinished(isSuccess: Boolean) {
        if (isSuccess) {
            switchEvernote.setCheck(true)
            PreferenceHelper.set(getPrefs(), "isEverNote", true)
        } else {
            switchEvernote.setCheck(false)
            PreferenceHelper.set(getPrefs(), "isEverNote", false)

        }

    }


    /**
     * Takes a package name. It returns true only when PackageManager finds that package, and false
     * when getPackageInfo throws NameNotFoundException.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = requireActivity().packageManager
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return false
    }


    /**
     * Inner class so it can reach the fragment's context, progress dialog and uploadInternalPdf.
     * doInBackground downloads the OneDrive link to a path from the getFileName extension and
     * returns that path; onPostExecute, on the main thread, routes the file.
     */
    private inner class downloadAsyncTask(val result: IPickerResult) : AsyncTask<String?, Void?, String>() {
        private var isReplace = false
        override fun doInBackground(vararg params: String?): String {
            val fileName = context!!.getFileName(fileOutputName = result.name)

            val destination = File(fileName)

            // Blocks the background thread until the link's content has been written to the
            // destination.
            MyFileDownloader.downloadFile(result.link.toString(), destination)
            return fileName
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // A PDF is copied into the "downloaded" folder and uploaded, which ends the method.
            // Any other path, blank included, falls through to EditPhotoActivity.
            if (result!!.isNotBlank()) {
                val extension = File(result).extension.toLowerCase()
                if (extension == "pdf") {
                    hideProgressDialog()
                    val file =
                        getFile(File(result).name.replaceSpacetoUnderScore())
                    File(result).copyTo(file, true)
                    uploadInternalPdf(file)
                    return
                }
            }

            hideProgressDialog()
            startActivity(
                Intent(
                    context, EditPhotoActivity::class.java
                ).putExtra("data", result)
            )
        }

    }


}
