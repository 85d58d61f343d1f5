/*
 * Runs Main, Home and the document screens from a fresh app start against StubServer, with NATIVE
 * graphics so that drawing produces real pixels. Each test signs up a new user and uploads real
 * PDFs through the API with that user's token. It then starts the app again with home() and works
 * through rows, dialogs and screens. forResult plays the system's part by starting the screen a
 * caller asked for and handing its result back. Server state is read back with onServer, and local
 * state from prefs and files.
 */
package com.prilaria.sign.jobs

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.graphics.*
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lowagie.text.*
import com.lowagie.text.pdf.PdfWriter
import com.prilaria.sign.AppRunner
import com.prilaria.sign.AppRunner.waitFor
import com.prilaria.sign.R
import com.prilaria.sign.R.id.*
import com.prilaria.sign.activity.*
import com.prilaria.sign.activity.settings.*
import com.prilaria.sign.adapter.HomeDocumentAdapter
import com.prilaria.sign.apiHelper.*
import com.prilaria.sign.fragments.SignUpFragment
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.repository.GetDocumentRepository
import com.prilaria.sign.stubserver.StubServer
import com.prilaria.sign.utils.*
import okhttp3.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import standin.*
import java.io.File

/** Main, Home and document jobs, run from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentJobsTest {
    private val prefs get() = PreferenceHelper.customPrefs(AppRunner.app)
    private val api get() = APIManager.getAPIService()
    /**
     * Missing keys read as an empty string, and user() reads a missing id as 0.
     */
    private fun pref(key: String) = prefs.getString(key, "")!!
    private fun user() = prefs.getInt("pk_user_id", 0)

    @After
    fun unpaid() = BillingClient.testPurchases.clear()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    // Signs up on SignUpActivity [screen]; lands in MainActivity.
    private fun signUp(screen: Activity): MainActivity {
        // Each call uses a new email, so every sign-up makes a separate account.
        val page = (screen as SignUpActivity).supportFragmentManager.fragments.first { it is SignUpFragment }.requireView()
        mapOf(nameEdt to "Ann", emailEdt to "ann${System.nanoTime()}@mail.test", passwordEdt to "secret1",
            confirmPasswordEdt to "secret1").forEach { (id, text) -> page.findViewById<EditText>(id).setText(text) }
        page.findViewById<View>(signUpTxt).performClick()
        waitFor { screen.isFinishing }
        return AppRunner.next(screen) as MainActivity
    }

    /**
     * guestStart's Main serves only as the context for the intent; SignUpActivity is opened
     * directly, not through Settings.
     */
    private fun newUser() = signUp(AppRunner.start(Intent(AppRunner.guestStart(), SignUpActivity::class.java)))

    // A PDF uploaded as UploadDcoumentAsync does, with the logged-in user's token.
    private fun upload(name: String, type: Int, pages: Int = 2): Int {
        val pdf = File(AppRunner.app.cacheDir, "$name.pdf")
        // newPage on the still-empty first page adds nothing, so the file has exactly pages pages
        // with one paragraph each; the info screen later shows "3" for pages = 3.
        Document().apply { PdfWriter.getInstance(this, pdf.outputStream()); open(); repeat(pages) { newPage(); add(Paragraph("$name ${it + 1}")) }; close() }
        fun text(s: String) = RequestBody.create(MediaType.parse("text/plain"), s)
        // The tests use the response's pkDocumentId to find the document on the server.
        return api.uploadDocuments(pref("auth_token"), user(), text(name), 1, text(SecurityUtils.timestamp),
            pages, 0, text(SecurityUtils.nonce), "0.1", text(SecurityUtils.timestamp), text(pref("email")), type,
            MultipartBody.Part.createFormData("file", pdf.name, RequestBody.create(MediaType.parse("application/pdf"), pdf))
        ).execute().body()!!.dataDict.pkDocumentId
    }

    /**
     * Returns null once the server no longer lists the id, which is what the delete checks wait
     * for.
     */
    private fun onServer(id: Int) = api.getDocuments(pref("auth_token"), user(), pref("email"))
        .execute().body()!!.data.firstOrNull { it.pkDocumentId == id }

    // Starts the app again and waits for [count] rows on Home.
    private fun home(count: Int): Pair<MainActivity, RecyclerView> {
        // launch() starts the app again. The wait needs both the adapter count and the laid-out
        // children, so view holders exist before anything is clicked.
        val main = AppRunner.launch() as MainActivity
        val list = main.findViewById<RecyclerView>(recyclerView)
        waitFor { list.adapter!!.itemCount == count && list.childCount == count }
        return main to list
    }

    /**
     * Returns the rows as the adapter holds them now, after any search or filter.
     */
    private fun rows(list: RecyclerView) = (list.adapter as HomeDocumentAdapter).documents

    private fun info(main: MainActivity, list: RecyclerView, name: String): DocumentInfoActivity {
        // The view holder is looked up by the row's adapter position, which works only once home()
        // has laid the rows out.
        list.findViewHolderForAdapterPosition(rows(list).indexOfFirst { it.name == name })!!.itemView
            .findViewById<View>(infoTxt).performClick()
        return AppRunner.next(main) as DocumentInfoActivity
    }

    // Opens the screen [caller] started for a result, runs [act] on it, hands its result back.
    private fun <T : Activity> forResult(caller: Activity, act: (T) -> Unit) {
        val started = shadowOf(caller).nextStartedActivityForResult
        val screen = AppRunner.start(started.intent) as T
        act(screen)
        waitFor { screen.isFinishing }
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /**
     * Picks the newest showing dialog that holds the view, so an older dialog left open is
     * skipped.
     */
    private fun dialogWith(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    @Test
    fun mainChecksSubscriptionGatesTabsShowsPushAndRating() {
        val main = AppRunner.guestStart()
        // Waiting for the plan key lets the subscription check finish before its results are read.
        waitFor { prefs.contains("plan") }
        assertEquals("free", pref("plan"))
        assertFalse(prefs.getBoolean("is_expired", true))
        // remote config is not pro and billing has no purchase: only Home is open
        assertFalse(prefs.getBoolean("is_user_subscribe", true))
        main.findViewById<TabLayout>(tablayout).getTabAt(3)!!.select()
        // Without a purchase, tab 3 opens the purchase screen and the pager stays on Home.
        assertEquals(BuyMoreActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(0, main.findViewById<ViewPager>(viewpager).currentItem)
        // a push as FCM hands it over: to the service the manifest names for its messaging event
        val fcm = main.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(main.packageName), 0)
        // The service class is taken from the manifest entry for that action, so the test reaches
        // whichever class the app registers.
        val service = Robolectric.setupService(Class.forName(fcm.single().serviceInfo.name) as Class<FirebaseMessagingService>)
        service.onMessageReceived(RemoteMessage(mapOf("document_id" to "7"), RemoteMessage.Notification("Bob signed Lease")))
        waitFor { main.findViewById<View>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals("Bob signed Lease", main.text(com.google.android.material.R.id.snackbar_text))
        // a stopped Main shows no push; started again, it shows the next one
        fun shows(text: String) = ArrayList<View>().also { main.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
        val phone = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
        phone.callActivityOnPause(main); phone.callActivityOnStop(main)
        service.onMessageReceived(RemoteMessage(mapOf("document_id" to "8"), RemoteMessage.Notification("Ann signed Deed")))
        // A second of main-looper time passes, enough for a shown push to appear, yet none does
        // while Main is stopped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertFalse(shows("Ann signed Deed"))
        phone.callActivityOnRestart(main); phone.callActivityOnStart(main); phone.callActivityOnResume(main)
        service.onMessageReceived(RemoteMessage(mapOf("document_id" to "9"), RemoteMessage.Notification("Cy signed Will")))
        waitFor { shows("Cy signed Will") }
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(laterTxt) != null }) // first start

        // a subscriber on the third start: the rating prompt, then every tab
        BillingClient.testPurchases.add(Purchase("test-token", Purchase.PurchaseState.PURCHASED, true))
        AppRunner.launch()
        val third = AppRunner.launch() as MainActivity
        // The prompt comes on this start, and Later does not count as a rating.
        dialogWith(laterTxt).click(laterTxt)
        assertFalse(prefs.getBoolean("rate_given", true))
        val tabs = third.findViewById<TabLayout>(tablayout)
        tabs.getTabAt(3)!!.select()
        waitFor { third.findViewById<ViewPager>(viewpager).currentItem == 3 }
        // Each drawable is drawn into a 24 by 24 bitmap, so icons compare pixel by pixel with
        // sameAs.
        fun look(d: Drawable) = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).also { d.setBounds(0, 0, 24, 24); d.draw(Canvas(it)) }
        fun icon(i: Int) = look(tabs.getTabAt(i)!!.customView!!.findViewById<ImageView>(tabIconImg).drawable)
        // The selected tab carries the orange sign icon, and Home carries the gray one.
        assertTrue(look(third.getDrawable(R.drawable.sign_orange)!!).sameAs(icon(3)))
        assertTrue(look(third.getDrawable(R.drawable.home_gray)!!).sameAs(icon(0)))
        // every fourth return to Home asks again (the guest's first start counted one)
        fun prompts() = ShadowDialog.getShownDialogs().count { it.findViewById<View>(laterTxt) != null }
        val shown = prompts()
        // For example, with rate_home_menu at 1 the loop runs twice and the count reaches 3, so
        // the select below is the fourth return and brings the prompt. The count is read once,
        // when repeat starts.
        repeat(3 - prefs.getInt("rate_home_menu", 0)) { tabs.getTabAt(0)!!.select(); tabs.getTabAt(3)!!.select() }
        assertEquals(shown, prompts())
        tabs.getTabAt(0)!!.select()
        assertEquals(shown + 1, prompts())
        // happy face: "Later" asks again four returns on, "Rate now" opens the store and stops the prompt
        fun rate(button: Int) = dialogWith(happyIcon).run { click(happyIcon); click(button) }
        fun returns(main: MainActivity) = main.findViewById<TabLayout>(tablayout).run {
            // Makes four returns to Home, each select of tab 0 coming after tab 3.
            repeat(4) { getTabAt(3)!!.select(); getTabAt(0)!!.select() }
        }
        rate(laterRatingTxt)
        assertFalse(prefs.getBoolean("rate_given", true))
        returns(third)
        assertEquals(shown + 2, prompts())
        rate(rateNowTxt)
        assertTrue(prefs.getBoolean("rate_given", false))
        // Rate now opens the store page for the app's package.
        assertEquals("market://details?id=com.prilaria.sign", shadowOf(third).nextStartedActivity.dataString)
        returns(AppRunner.launch() as MainActivity)
        // After a rating, four more returns on a new start bring no prompt.
        assertEquals(shown + 2, prompts())
    }

    @Test
    fun homeListsServerDocumentsSearchesFiltersAndOpensThem() {
        newUser()
        upload("Lease", 1)
        // The type 3 upload is the one the draft filter keeps.
        upload("Draft note", 3)
        val (main, list) = home(2)
        // The search ignores case, so "LEA" keeps only Lease.
        main.type(searchEdt, "LEA")
        assertEquals(listOf("Lease"), rows(list).map { it.name })
        main.type(searchEdt, "")
        main.click(filterTxt)
        forResult<FilterActivity>(main) {
            it.click(draftTxt)
            // The filter screen applies on leftOptionTxt and returns its result through forResult.
            it.click(leftOptionTxt)
        }
        assertEquals(listOf("Draft note"), rows(list).map { it.name })
        // Waits for the one filtered row to be laid out before clicking it.
        waitFor { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val pages = shadowOf(main).nextStartedActivity
        assertEquals(DocumentListActivity::class.java.name, pages.component!!.className)
        // The row's GetDocumentData goes to the pages screen under "data".
        assertEquals("Draft note", (pages.getSerializableExtra("data") as GetDocumentData).name)
    }

    @Test
    fun documentInfoShowsRenamesLocksUnlocksAndDeletes() {
        newUser()
        val id = upload("Contract", 1, pages = 3)
        upload("Lease", 1)
        val (main, list) = home(2)
        val info = info(main, list, "Contract")
        assertEquals("Contract", info.text(nameTxt))
        assertEquals("3", info.text(pageTxt))
        // The date shown is the server's documentDate formatted by getDate.
        assertEquals(onServer(id)!!.documentDate.toLong().getDate(), info.text(dateTxt))
        assertTrue(info.text(sizeTxt).endsWith(" MB"))

        // a name already taken gets a number
        info.click(renameTxt)
        val dialog = dialogWith(renameEt)
        dialog.findViewById<EditText>(renameEt).setText("Lease")
        dialog.click(doneTxt)
        assertEquals("Lease (1)", info.text(nameTxt))
        waitFor { onServer(id)!!.name == "Lease (1)" && rows(list).any { it.name == "Lease (1)" } }

        // no passcode yet: a new one locks it; a wrong one does not unlock it
        info.click(lockTxt)
        // Typing four digits alone finishes the passcode screen and stores the passcode; no extra
        // click is needed.
        forResult<NewPasscodeActivity>(info) { it.type(otpView, "2468") }
        assertEquals("2468", pref("passcode"))
        assertEquals(info.getString(R.string.unlock), info.text(lockTxt))
        waitFor { onServer(id)!!.isLocked == 1 }
        info.click(lockTxt)
        forResult<LockDocumentActivity>(info) {
            it.type(otpView, "1111")
            // A wrong passcode shows a toast and keeps the screen open; typing the right one then
            // finishes it.
            assertEquals(info.getString(R.string.wrong_passcode), ShadowToast.getTextOfLatestToast())
            assertFalse(it.isFinishing)
            it.type(otpView, "2468")
        }
        assertEquals(info.getString(R.string.lock), info.text(lockTxt))
        waitFor { onServer(id)!!.isLocked == 0 }

        info.click(deleteTxt)
        dialogWith(yesBtn).click(yesBtn)
        // The info screen closes as soon as the delete is confirmed, and the wait then checks the
        // server and Home.
        assertTrue(info.isFinishing)
        waitFor { onServer(id) == null && rows(list).map { it.name } == listOf("Lease") }
    }

    @Test
    fun homeFetchesOnlyMissingOrEmptyFilesAndDeleteSurvivesErrorPageAndUnfetchedRow() {
        AppRunner.mediaStore()
        newUser()
        val id = upload("Contract", 1)
        // an interrupted download left the local copy empty: Home fetches it again
        val local = File(AppRunner.app.getFileName(fileName = "Document_" + onServer(id)!!.documentPath.substringAfterLast('/')))
        local.writeBytes(ByteArray(0))
        val (_, list) = home(1)
        // Home is done when the row points at that file and has a thumbnail.
        waitFor { rows(list)[0].path == local.path && rows(list)[0].thumb.isFileExists() }
        assertTrue(local.length() > 0)
        // the next start keeps the complete copy and only redraws the lost thumbnail
        File(rows(list)[0].thumb!!).delete()
        // An old timestamp would change if Home rewrote the file.
        local.setLastModified(1000)
        val (main, again) = home(1)
        waitFor { rows(again)[0].thumb.isFileExists() }
        assertEquals(1000L, local.lastModified())

        // the server answers the delete with an error page: the app says so, the document stays
        val info = info(main, again, "Contract")
        StubServer.nextReply["delete_document"] = 502 to "<html><body>502 Bad Gateway</body></html>"
        info.click(deleteTxt)
        dialogWith(yesBtn).click(yesBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == info.getString(R.string.api_error_msg) }
        // The failed delete leaves the row in place.
        assertEquals(listOf("Contract"), rows(again).map { it.name })
        // a row as the server lists it, before its file and thumbnail are fetched, is deleted too
        GetDocumentRepository(AppRunner.app).delete(onServer(id)!!)
        waitFor { rows(again).isEmpty() }
    }

    @Test
    fun documentInfoSharesEmailsAndExportsToDropbox() {
        newUser()
        upload("Offer", 1)
        // The copy email and footer go into the mail intent checked below.
        prefs.edit().putBoolean("is_email_copy_enabled", true).putString("copy_email", "boss@mail.test")
            .putString("footer", "Sent with Sign").commit()
        val (main, list) = home(1)
        val info = info(main, list, "Offer")

        info.click(shareTxt)
        waitFor { shadowOf(info).peekNextStartedActivity() != null }
        // The share chooser's wrapped intent carries the file as a FileProvider uri of the app's
        // own authority.
        val pdf = shadowOf(info).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.prilaria.sign.provider", pdf.authority)
        // The uri's last segment names the local file, which starts with the PDF header.
        val local = File(info.getFileName(fileName = pdf.lastPathSegment!!))
        assertEquals("%PDF", String(local.readBytes().copyOf(4)))

        val gmail = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.google.android.gm"; name = "Compose" } }
        // Registers a mail package for text/plain sends, and the email intent is then aimed at
        // that package.
        shadowOf(info.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), gmail)
        info.click(emailTxt)
        val email = shadowOf(info).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.google.android.gm", email.`package`)
        assertArrayEquals(arrayOf("boss@mail.test"), email.getStringArrayExtra(Intent.EXTRA_CC))
        assertEquals("Sent with Sign", email.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(pdf, email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // export: link Dropbox through its sign-in, then upload (the folder outlives the server's ids)
        File(Cloud.dir("dropbox"), local.name).delete()
        info.click(exportTxt)
        val export = Robolectric.buildActivity(CloudStorageActivity::class.java, shadowOf(info).nextStartedActivity).setup()
        export.get().click(dropBoxOp)
        val signIn = AppRunner.next(export.get()) as SignInActivity
        (signIn.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(2).performClick() // Allow
        // Pausing and resuming runs onResume again, after which the second dropBoxOp click uploads
        // instead of signing in.
        export.pause().resume()
        export.get().click(dropBoxOp)
        waitFor { ShadowToast.getTextOfLatestToast() == info.getString(R.string.uploaded) }
        // The uploaded copy matches the local file byte for byte.
        assertTrue(File(Cloud.dir("dropbox"), local.name).readBytes().contentEquals(local.readBytes()))
    }

    @Test
    fun lockedDocumentAsksPasscodeThenRendersPagesAndSigns() {
        newUser()
        upload("Deed", 1, pages = 2)
        val (main, list) = home(1)
        val info = info(main, list, "Deed")
        info.click(lockTxt)
        forResult<NewPasscodeActivity>(info) { it.type(otpView, "1357") }
        // The info screen is closed and the row waited on, so Home has the locked state before it
        // is clicked.
        info.finish()
        waitFor { rows(list)[0].isLocked == 1 }

        // backing out of the passcode closes the pages
        list.getChildAt(0).performClick()
        val closed = AppRunner.next(main) as DocumentListActivity
        forResult<DocuPasscodeCheckActivity>(closed) { it.onBackPressed() }
        assertTrue(closed.isFinishing)

        list.getChildAt(0).performClick()
        val pages = AppRunner.next(main) as DocumentListActivity
        forResult<DocuPasscodeCheckActivity>(pages) {
            it.type(otpView, "0000")
            assertEquals(it.getString(R.string.wrong_passcode), ShadowToast.getTextOfLatestToast())
            // A wrong passcode clears the field as well as showing the toast.
            assertEquals("", it.text(otpView))
            it.type(otpView, "1357")
        }
        assertFalse(pages.isFinishing)
        // There are two pages, each rendered to a non-empty file.
        waitFor { pages.myAdapter.pathsList.size == 2 }
        assertTrue(pages.myAdapter.pathsList.all { File(it).length() > 0 })
        // no local copy and the download fails: Sign says so and opens nothing
        val url = rows(list)[0].documentPath
        File(pages.getFileName(fileName = "Document_" + url.substringAfterLast('/'))).delete()
        // nextReply for the file's path makes the next download fail. With no local copy, the
        // first leftOptionTxt click shows the error, and the second, downloading normally, opens
        // the sign screen.
        StubServer.nextReply["files/" + url.substringAfterLast('/')] = 502 to "Bad Gateway"
        pages.click(leftOptionTxt)
        waitFor { ShadowToast.getTextOfLatestToast() == pages.getString(R.string.api_error_msg) }
        assertFalse(pages.isFinishing)
        pages.click(leftOptionTxt)
        waitFor { pages.isFinishing }
        val sign = shadowOf(pages).nextStartedActivity
        assertEquals(NewDocumentActivity::class.java.name, sign.component!!.className)
        // The sign screen gets the same page paths as the list.
        assertEquals(pages.myAdapter.pathsList, sign.getStringArrayExtra("pathList")!!.toList())
    }

    /** A media store that keeps no picture: it gives no uri ([uri] false), or a uri whose row it then does not find. */
    private fun keepsNoPicture(uri: Boolean) = ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
        override fun onCreate() = true
        override fun insert(u: Uri, v: ContentValues?) = if (uri) ContentUris.withAppendedId(u, 1) else null
        // The cursor has only the DATA column and no rows, so a lookup by the inserted uri finds
        // nothing.
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA))
        // Anything opened through the uri is the same file in cacheDir.
        override fun openFile(u: Uri, mode: String) = ParcelFileDescriptor.open(File(AppRunner.app.cacheDir, "picture.png"), ParcelFileDescriptor.parseMode(mode))
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 1
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun getType(u: Uri) = "image/png"
    }.apply { attachInfo(AppRunner.app, ProviderInfo().apply { authority = MediaStore.AUTHORITY }) })

    @Test
    fun pagesDownloadAnEmptyLocalPdfAndKeepAWholeOne() {
        newUser()
        val id = upload("Memo", 1)
        val name = onServer(id)!!.documentPath.substringAfterLast('/')
        // an earlier download left the local copy empty
        val local = File(AppRunner.app.getFileName(fileName = "Document_$name")).apply { writeBytes(ByteArray(0)) }
        val (main, list) = home(1)
        fun pages() {
            File(main.cacheDir, "Document_$id").deleteRecursively() // rendered from the PDF, not the cached pages
            list.getChildAt(0).performClick()
            val pages = AppRunner.next(main) as DocumentListActivity
            waitFor { pages.myAdapter.pathsList.size == 2 }
        }
        keepsNoPicture(uri = false)
        // With no uri from the media store, the pages still come out as two, and the empty copy is
        // downloaded again.
        pages()
        assertEquals("%PDF", String(local.readBytes().copyOf(4)))

        // the whole copy is used as it is: the server, now answering with an empty body, is not asked
        StubServer.nextReply["files/$name"] = 200 to ""
        keepsNoPicture(uri = true)
        pages()
        // The reply is still there and was never taken, so the file was not asked for.
        assertEquals(200 to "", StubServer.nextReply.remove("files/$name"))
    }

    @Test
    fun signDetailSendsGuestToSignUpAndAddsOtherSigners() {
        // a guest choosing other signers must sign up first
        val detail = AppRunner.start(Intent(AppRunner.guestStart(), SignDetailActivity::class.java))
        detail.click(otherPeopleSignLL)
        // For a guest, choosing other signers leads to the sign-up screen, and the user made there
        // owns the upload.
        signUp(AppRunner.next(detail)!!)
        val id = upload("Plan", 1)
        val (main, list) = home(1)
        val info = info(main, list, "Plan")

        info.click(signTxt)
        forResult<SignDetailActivity>(info) {
            it.click(moreSignTxt)
            it.click(leftOptionTxt)
        }
        // moreSignTxt followed by leftOptionTxt sets signature type 2 on the server.
        waitFor { onServer(id)!!.documentSignatureType == 2 }

        info.click(signTxt)
        forResult<SignDetailActivity>(info) { signers ->
            signers.click(otherPeopleSignLL)
            forResult<OtherPeopleSignctivity>(signers) {
                val emails = it.findViewById<RecyclerView>(recyclerView).adapter!!
                it.click(addEmailEdt)
                it.type(emailEdt, "bob@")
                it.click(addTxt)
                // "bob@" is refused, so no row is added.
                assertEquals(0, emails.itemCount)
                it.type(emailEdt, "bob@mail.test")
                it.click(addTxt)
                assertEquals(1, emails.itemCount)
                it.click(leftOptionTxt)
            }
            signers.click(leftOptionTxt)
        }
        // With another signer added, the server records type 3 and waiting for others.
        waitFor { onServer(id)!!.let { it.documentSignatureType == 3 && it.isWaitingForOthers == 1 } }

        // a server error page instead of the list: the error is shown
        info.click(signTxt)
        // The signers screen is opened here with next rather than forResult, as its result is not
        // needed.
        AppRunner.next(info)!!.let { signers ->
            StubServer.nextReply["share_documents_via_email"] = 502 to "<html><body>Bad Gateway</body></html>"
            signers.click(otherPeopleSignLL)
            AppRunner.next(signers)
            waitFor { ShadowToast.getTextOfLatestToast() == signers.getString(R.string.api_error_msg) }
        }

        // the signers are listed when the screen opens again
        info.click(signTxt)
        val signers = AppRunner.next(info)!!
        signers.click(otherPeopleSignLL)
        val again = AppRunner.next(signers)!!
        // Opened anew, the screen fetches the signer list and shows the one address.
        waitFor { again.findViewById<RecyclerView>(recyclerView).childCount == 1 }
        assertEquals("bob@mail.test", again.text(emailTxt))
    }
}
