/*
 * Drives MainActivity's Import tab under Robolectric and checks where each source's file ends up:
 * a PDF must come back from the server's document list byte for byte, and an image must reach
 * EditPhotoActivity. Each test starts from openImportTab, which points the cloud folders at a
 * fresh temporary folder, clears FileProvider's cached roots, adds a purchased test purchase,
 * starts the app as a guest and selects tab 1. The cloud tests share cloudImport: it links a
 * source by its switch, picks a file in the screen that opens, returns that screen's result to
 * main, then unlinks the source. unpaid empties the test purchases after each test.
 */
package com.prilaria.sign.jobs

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.tabs.TabLayout
import com.prilaria.sign.AppRunner
import com.prilaria.sign.R
import com.prilaria.sign.activity.EditPhotoActivity
import com.prilaria.sign.activity.MainActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.fragments.mainPages.ImportMainPageFragment
import com.prilaria.sign.stubserver.StubServer
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.PreferenceHelper.get
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Main's Import tab brings a file in from each source: a PDF ends uploaded and listed by the server,
 * an image ends in EditPhotoActivity. The cloud services' folders are under stubs.cloud.dir.
 */
@RunWith(RobolectricTestRunner::class)
class ImportJobsTest {
    /**
     * A new folder for each test; its root is passed as stubs.cloud.dir, and cloudImport puts each
     * source's file at root/folder/name.
     */
    @get:Rule val cloud = TemporaryFolder()
    private lateinit var main: MainActivity
    /**
     * Resolved on every read, so it follows whatever fragment the manager holds at that moment;
     * single() throws unless exactly one ImportMainPageFragment is attached.
     */
    private val import get() = main.supportFragmentManager.fragments.filterIsInstance<ImportMainPageFragment>().single()

    @Before fun openImportTab() {
        // Set before guestStart, so the property is already in place when the app comes up.
        System.setProperty("stubs.cloud.dir", cloud.root.path)
        // FileProvider keeps the roots of the first app it served; each test's app has new folders
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // Added before the app starts so it is already there at launch; unpaid clears it after the
        // test.
        BillingClient.testPurchases.add(Purchase("test-token", Purchase.PurchaseState.PURCHASED, true))
        main = AppRunner.guestStart()
        showImportTab()
    }

    @After fun unpaid() = BillingClient.testPurchases.clear()

    private fun showImportTab() {
        // Tab index 1 is Import, while assertUploaded treats pager page 0 as Home; the !! fails
        // the test if there is no tab at index 1.
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        // Returns only once the fragment is resumed, so its views can be found and clicked.
        AppRunner.waitFor { import.isResumed }
    }

    /**
     * Writes a one-page blank PDF, creating the parent folders first, and returns the same File so
     * a call can wrap a path inline.
     */
    private fun pdf(file: File) = file.apply { parentFile!!.mkdirs(); PDDocument().use { it.addPage(PDPage()); it.save(this) } }

    private fun png(file: File) = file.apply {
        parentFile!!.mkdirs()
        // A 4x4 ARGB bitmap; PNG is lossless, so the quality of 100 does not change the bytes.
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The upload ended (Home shows again) and the server lists one document: [file], with its bytes. */
    private fun assertUploaded(file: File) {
        AppRunner.waitFor { main.findViewById<ViewPager>(R.id.viewpager).currentItem == 0 }
        val prefs = PreferenceHelper.customPrefs(main)
        // Lists documents with the auth token, user id and email the app stored in its
        // preferences, so the list belongs to the account the app is signed in with.
        val docs = APIManager.getAPIService().getDocuments(prefs["auth_token", "0"]!!, prefs["pk_user_id", 0]!!, prefs["email", ""]!!)
            .execute().body()!!.data
        // single() also fails on zero or several documents, so each test may upload exactly one
        // file.
        assertEquals(file.name, docs.single().name)
        // Downloads from the returned documentPath, so the test passes only if the whole file
        // reached the server.
        assertArrayEquals(file.readBytes(), URL(docs.single().documentPath).readBytes())
    }

    /** EditPhotoActivity was opened with a copy of [file]. */
    private fun assertEditing(file: File) {
        AppRunner.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val edit = shadowOf(main).nextStartedActivity
        assertEquals(EditPhotoActivity::class.java.name, edit.component!!.className)
        // Compares the bytes of the file at the path in the "data" extra with the source image.
        assertArrayEquals(file.readBytes(), File(edit.getStringExtra("data")!!).readBytes())
    }

    /** Taps the entry reading [name] in [screen]'s list, once listed. */
    private fun tap(screen: Activity, name: String) {
        val found = ArrayList<View>()
        // Retried until a match: found[0] is then the first view whose text contains name, matched
        // case-insensitively as a substring.
        AppRunner.waitFor { screen.window.decorView.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT); found.isNotEmpty() }
        val list = found[0].parent
        // A row in an AdapterView is clicked through performItemClick with its position so the
        // list's item listener runs; any other view gets a plain performClick.
        if (list is AdapterView<*>) list.performItemClick(found[0], list.getPositionForView(found[0]), 0) else found[0].performClick()
    }

    /** [main] went behind a screen it opened and comes back to the front, as when that screen closes. */
    private fun comeBack() {
        // Calls Activity's hidden performPause and performResume on main so the pause and resume
        // callbacks run in order; the Boolean and String arguments must match that method's
        // parameter types for reflection to find it.
        ReflectionHelpers.callInstanceMethod<Unit>(Activity::class.java, main, "performPause")
        ReflectionHelpers.callInstanceMethod<Unit>(Activity::class.java, main, "performResume",
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "back"))
    }

    /** [screen] closes; its answer goes to [caller], as the system delivers it. */
    private fun answer(caller: Activity, screen: Activity) {
        // Waits until the screen has called finish, then delivers its result code and data to
        // caller, keyed by the screen's own intent so it matches the request that started it.
        AppRunner.waitFor { screen.isFinishing }
        shadowOf(caller).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /**
     * One cloud source, as the user meets it: the switch of [row] links the account (the sign-in screen,
     * if one opens, is allowed), the row opens the service's picker, where [pick] picks [name] out of the
     * service's [folder] (a PDF or a PNG by its extension); then the switch unlinks it, for good.
     */
    private fun cloudImport(row: Int, folder: String, name: String, pick: (Activity) -> Unit = { tap(it, name) }) {
        // A name ending in .pdf gets a PDF, any other a PNG; a name with a folder, such as
        // receipt/page.png, creates that subfolder, while source.name stays page.png.
        val source = File(cloud.root, "$folder/$name").let { if (it.extension == "pdf") pdf(it) else png(it) }
        val option = import.requireView().findViewById<View>(row)
        val switch = option.findViewById<SwitchCompat>(R.id.switchView)
        switch.performClick()
        // Runs the main looper's queued tasks so whatever the switch starts has started before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // Read before AppRunner.next is called, and used only to decide whether the sign-in
        // screen's result is delivered to main.
        val answers = shadowOf(main).nextStartedActivityForResult != null
        // If a screen opened, child 1 of its form gets an e-mail and child 2 is clicked; a source
        // that opens nothing skips this.
        AppRunner.next(main)?.let { signIn ->
            val form = signIn.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            (form.getChildAt(1) as EditText).setText("me@mail.example")
            form.getChildAt(2).performClick()
            if (answers) answer(main, signIn)
        }
        // The switch is checked only after main has been paused and resumed as if the sign-in
        // screen had closed.
        comeBack()
        assertTrue(switch.isChecked)

        option.performClick()
        AppRunner.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        // The !! fails the test if tapping the linked row started no screen.
        val picker = AppRunner.next(main)!!
        pick(picker)
        answer(main, picker)
        if (source.extension == "pdf") assertUploaded(source) else assertEditing(source)

        // Page 0 may be showing after the upload, so the Import tab is selected again before its
        // switch is used.
        showImportTab()
        switch.performClick()
        comeBack()
        assertFalse(switch.isChecked)
        // Drains every started activity, so the assertNull below sees only what the tap on the
        // unlinked row starts.
        while (shadowOf(main).nextStartedActivity != null) continue
        option.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // An unlinked source must open nothing when its row is tapped.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test fun galleryPhotosOpenInEditPhoto() {
        val photo = png(File(cloud.root, "DCIM/photo.png"))
        // Every query to the "media" authority returns one row, the photo's path in the DATA
        // column, so the gallery has exactly this image.
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
                MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(photo.path)) }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        })
        import.requireView().findViewById<View>(R.id.galleryOS).performClick()
        // The gallery is a fragment tagged "picker"; its view must exist before its children are
        // read by index.
        AppRunner.waitFor { main.supportFragmentManager.findFragmentByTag("picker")?.view != null }
        val picker = main.supportFragmentManager.findFragmentByTag("picker")!!.requireView() as ViewGroup
        val grid = picker.getChildAt(0) as RecyclerView
        // One grid item, matching the single row the provider returns.
        AppRunner.waitFor { grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        // Child 1 is clicked after the item is selected, and that must start the edit screen.
        picker.getChildAt(1).performClick()

        val edit = AppRunner.next(main)!!
        // The photo arrives as a file Uri in a one-element "list" extra, and the counter must then
        // read "1 of 1".
        assertEquals(listOf(Uri.fromFile(photo)), edit.intent.getParcelableArrayListExtra<Uri>("list"))
        AppRunner.waitFor { edit.findViewById<TextView>(R.id.counterTxt).text == "1 of 1" }
    }

    @Test fun fileManagerPdfIsUploaded() {
        val pdf = pdf(File(main.filesDir, "picked/contract.pdf"))
        import.requireView().findViewById<View>(R.id.fileManagerOS).performClick()
        // The click starts a document picker for a result; the test answers it directly rather
        // than running a picker.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        // A content Uri through the FileProvider authority, which is why openImportTab clears that
        // provider's cached roots.
        val picked = FileProvider.getUriForFile(main, "com.prilaria.sign.fileprovider", pdf)
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertUploaded(pdf)
    }

    @Test fun pdfThatFailsToUploadShowsTheError() {
        // One pick and upload that must end in the API error toast; resetting the toasts makes the
        // next call wait for a new toast rather than match the old text.
        fun upload(pdf: File) {
            import.requireView().findViewById<View>(R.id.fileManagerOS).performClick()
            val pick = shadowOf(main).nextStartedActivityForResult
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(main, "com.prilaria.sign.fileprovider", pdf)))
            AppRunner.waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.api_error_msg) }
            ShadowToast.reset()
        }
        // a damaged PDF
        upload(File(main.filesDir, "picked/damaged.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF-1.4") })
        // the server answers the upload with its error in a 200 reply, and no record
        StubServer.nextReply["upload_documents"] = 200 to "{\"code\":400,\"message\":\"Upload failed\"}"
        // A well-formed PDF like the success test's, so here the error comes from the reply set
        // just above.
        upload(pdf(File(main.filesDir, "picked/contract.pdf")))
    }

    /** The picked PDF comes from a provider that streams it through a pipe, which tells no size. */
    @Test fun fileManagerPdfStreamedByItsProviderIsUploadedWhole() {
        val pdf = pdf(File(cloud.root, "streamed/contract.pdf"))
        // mkfifo creates a named pipe; its exit code is asserted as 0 so the test fails at once if
        // the pipe is not created.
        val pipe = File(cloud.root, "pipe").also { assertEquals(0, ProcessBuilder("mkfifo", it.path).start().waitFor()) }
        val streams = object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
                MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(pdf.name)) }
            override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
                // Writing runs on its own thread because opening a FIFO for writing blocks until a
                // reader opens it, and writing blocks while the pipe is full; the reader is the
                // descriptor returned below.
                Thread { pipe.writeBytes(pdf.readBytes()) }.start()
                // A pipe descriptor has no known length, so the uploaded bytes match only if the
                // file is read to end of stream.
                return ParcelFileDescriptor.open(pipe, ParcelFileDescriptor.MODE_READ_ONLY)
            }
            override fun getType(uri: Uri) = "application/pdf"
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        }
        // attachInfo gives the provider its context and the authority "streams", the host of the
        // Uri answered below.
        ShadowContentResolver.registerProviderInternal("streams", streams.apply { attachInfo(main, ProviderInfo().apply { authority = "streams" }) })
        import.requireView().findViewById<View>(R.id.fileManagerOS).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://streams/1")))
        assertUploaded(pdf)
    }

    /**
     * Uses the default pick, which taps the entry by its file name.
     */
    @Test fun dropboxPdfIsUploaded() = cloudImport(R.id.switchDropBox, "dropbox", "contract.pdf")

    @Test fun oneDriveImageOpensInEditPhoto() {
        // Registers the package as installed with the shadow package manager before cloudImport
        // runs.
        shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = "com.microsoft.skydrive" })
        cloudImport(R.id.switchOneDrive, "onedrive", "scan.png")
    }

    @Test fun boxPdfIsUploaded() = cloudImport(R.id.switchBox, "box", "contract.pdf")

    @Test fun googleDrivePdfIsUploaded() = cloudImport(R.id.switchGoogleDrive, "googledrive", "contract.pdf")

    /** The Drive file picked is gone by then, so its download fails: the progress shows from the pick, then the error. */
    @Test fun googleDriveFileThatFailsToDownloadShowsTheError() {
        val source = pdf(File(cloud.root, "googledrive/contract.pdf"))
        val option = import.requireView().findViewById<View>(R.id.switchGoogleDrive)
        option.findViewById<SwitchCompat>(R.id.switchView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Unlike cloudImport, the sign-in screen must open here, and its result is always
        // delivered to main.
        val signIn = AppRunner.next(main)!!
        val form = signIn.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (form.getChildAt(1) as EditText).setText("me@mail.example")
        form.getChildAt(2).performClick()
        answer(main, signIn)
        comeBack()
        option.performClick()
        AppRunner.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val picker = AppRunner.next(main)!!
        // Deleted after the picker has opened, so the name can still be tapped but fetching the
        // file fails.
        source.delete()
        tap(picker, source.name)
        answer(main, picker)
        // The progress dialog must already be showing once the pick's result is delivered.
        assertTrue(ShadowDialog.getLatestDialog().let { it is ProgressDialog && it.isShowing })
        AppRunner.waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.api_error_msg) }
        // The dialog is dismissed by the time the error toast is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /**
     * The file is one folder down: the pick taps "receipt", which opens a second screen from
     * notes, and that screen's result goes to notes; cloudImport then delivers notes' result to
     * main.
     */
    @Test fun evernoteImageOpensInEditPhoto() = cloudImport(R.id.switchEvernote, "evernote", "receipt/page.png") { notes ->
        tap(notes, "receipt")
        answer(notes, AppRunner.next(notes)!!)
    }

    @Test fun egnyteImageOpensInEditPhoto() = cloudImport(R.id.switchEgnyte, "egnyte", "scan.png")
}
