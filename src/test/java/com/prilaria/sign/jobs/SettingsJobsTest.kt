/*
 * Works through each screen reachable from the Settings tab, starting from a guest Main, and
 * checks both what the screens show and what StubServer then holds. Screens are chained with
 * AppRunner.next, which returns the activity just started, and with reply, which passes a finished
 * screen's result back to its caller, so helpers must follow the order in which the app starts
 * screens. Server state is read back through the same API service the app uses, and server() gives
 * the guest's or a named account's settings. A purchase is added before each test and cleared
 * after it, and buyMore clears it early to act unpaid.
 */
package com.prilaria.sign.jobs

import android.app.Activity
import android.content.Intent
import android.content.pm.*
import android.hardware.biometrics.BiometricManager
import android.net.Uri
import android.os.Looper
import android.text.InputType
import android.util.TypedValue
import android.view.*
import android.webkit.WebView
import android.widget.*
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.R as MR
import com.google.android.material.tabs.TabLayout
import com.prilaria.sign.AppRunner
import com.prilaria.sign.R
import com.prilaria.sign.activity.*
import com.prilaria.sign.activity.settings.*
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.fragments.mainPages.SettingsMainPageFragment
import com.prilaria.sign.stubserver.StubServer
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.uniqueId
import com.prilaria.sign.widgets.ThemeToolbar
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration

/** The Settings tab's jobs, from the app's start through the screens, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SettingsJobsTest {
    /**
     * These are getters, so each use asks APIManager, AppRunner and PreferenceHelper again instead
     * of holding an instance.
     */
    private val api get() = APIManager.getAPIService()
    private val app get() = AppRunner.app
    private val prefs get() = PreferenceHelper.customPrefs(app)

    @Before
    fun paid() { BillingClient.testPurchases.add(Purchase("test-token", Purchase.PurchaseState.PURCHASED, true)) }

    @After
    fun unpaid() = BillingClient.testPurchases.clear()

    /** Opens Main's Settings tab (tab 4). */
    private fun settings(main: MainActivity = AppRunner.guestStart()): MainActivity {
        // Waiting for the pager to reach item 4 makes sure the settings fragment's view exists
        // before option looks it up.
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(4)!!.select()
        AppRunner.waitFor { main.findViewById<ViewPager>(R.id.viewpager).currentItem == 4 }
        return main
    }

    /**
     * Finds the settings fragment among Main's fragments. first throws if it is not attached, and
     * requireView throws if it has no view yet.
     */
    private fun option(main: MainActivity, id: Int) =
        main.supportFragmentManager.fragments.first { it is SettingsMainPageFragment }.requireView().findViewById<View>(id)

    /** Taps the Settings option [id] and opens the screen it starts. */
    private fun open(main: MainActivity, id: Int): Activity = option(main, id).performClick().let { AppRunner.next(main)!! }

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Signs up on [signUp] (where Settings sent the guest) and returns the Main it opens. */
    private fun signUp(signUp: Activity, email: String): MainActivity {
        // Settings sends a guest to sign-up, which is why the screen it opened must be
        // SignUpActivity.
        assertTrue(signUp is SignUpActivity)
        type(signUp, R.id.nameEdt, "Ann Lee"); type(signUp, R.id.emailEdt, email)
        type(signUp, R.id.passwordEdt, "secret1"); type(signUp, R.id.confirmPasswordEdt, "secret1")
        tap(signUp, R.id.signUpTxt)
        // Sign-up finishes itself and then starts a new MainActivity, which is returned.
        AppRunner.waitFor { signUp.isFinishing }
        return AppRunner.next(signUp) as MainActivity
    }

    /** Gives [caller] the answer of [screen], started for a result. */
    private fun reply(caller: Activity, screen: Activity) =
        shadowOf(caller).receiveResult(shadowOf(caller).nextStartedActivityForResult.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

    /**
     * Types [code] into the OTP field of the screen [caller] just started, and returns that screen
     * so reply can pass its result on.
     */
    private fun otp(caller: Activity, code: String) = AppRunner.next(caller)!!.also { type(it, R.id.otpView, code) }

    /** The settings the server keeps for the device's guest, or [email]'s account. */
    private fun server(email: String? = null) = (if (email == null) api.guestSignup(app.uniqueId(), fcmToken = "")
        else api.login(email, "secret1", "")).execute().body()!!.dataDict

    /**
     * Twenty rounds of idling the main looper with 20 ms sleeps, about 400 ms in all. This gives
     * background calls time to post back before a check that something did not happen.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /**
     * Null when no snackbar is attached to the window.
     */
    private fun snackbar(a: Activity) = a.window.decorView.findViewById<TextView>(MR.id.snackbar_text)?.text?.toString()

    private fun toast(id: Int) = assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast())

    /**
     * Registers an activity in package [pkg] that handles [intent], so the intent resolves to that
     * app.
     */
    private fun resolve(intent: Intent, pkg: String) = shadowOf(app.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "Main" } })

    @Test
    fun myAccountAfterGuestSignUp() {
        val main = signUp(open(settings(), R.id.myAccountOp), "ann@example.com")
        val account = open(settings(main), R.id.myAccountOp) as MyAccountActivity
        // The name is blanked, so the first save below must leave the screen open.
        type(account, R.id.initialsEdt, "AL"); type(account, R.id.companyEdt, "Lee Ltd"); type(account, R.id.nameEdt, "")
        tap(account, R.id.leftOptionTxt)
        settle()
        assertFalse(account.isFinishing)
        type(account, R.id.nameEdt, "Ann B Lee")
        tap(account, R.id.leftOptionTxt)
        AppRunner.waitFor { account.isFinishing }
        // After a save that succeeds, the profile fields are stored in prefs.
        assertEquals(listOf("Ann B Lee", "AL", "Lee Ltd"), listOf("name", "initials", "company").map { prefs.getString(it, "") })

        tap(account, R.id.changePasswordTxt)
        val change = AppRunner.next(account) as ChangePasswordActivity
        tap(change, R.id.leftOptionTxt)
        settle()
        // With all fields empty, save shows no snackbar, so no request is reported.
        assertNull(snackbar(change))
        type(change, R.id.oldPasswordEdt, "wrong1"); type(change, R.id.newPasswordEdt, "secret2")
        tap(change, R.id.leftOptionTxt)
        // The wrong old password gets the server's error text in a snackbar, and the screen stays
        // open.
        AppRunner.waitFor { snackbar(change) == "Old password is incorrect." }
        assertFalse(change.isFinishing)
        type(change, R.id.oldPasswordEdt, "secret1")
        tap(change, R.id.leftOptionTxt)
        AppRunner.waitFor { change.isFinishing }
        // A login with the new password returns 200, which shows the server took the change.
        assertEquals(200, api.login("ann@example.com", "secret2", "").execute().code())
    }

    @Test
    fun passcode() {
        // Makes biometrics report as available before the passcode screen opens, where the touch
        // ID switch is used.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val main = settings()
        val passcode = open(main, R.id.passcodeOp)
        // The first code, 1234, is typed on the OTP screen and its result is given to the passcode
        // screen, which stores it in prefs.
        reply(passcode, otp(passcode, "1234"))
        assertEquals("1234", prefs.getString("passcode", ""))
        // change: the new code, then the current one to confirm it
        tap(passcode, R.id.changeTxt)
        val newCode = otp(passcode, "5678")
        // The confirm screen asks for the current code. 0000 is wrong and shows wrong_passcode;
        // typing 1234 then confirms.
        val confirm = otp(newCode, "0000")
        toast(R.string.wrong_passcode)
        type(confirm, R.id.otpView, "1234")
        // Results unwind innermost first: confirm goes back to newCode, then newCode goes back to
        // the passcode screen.
        reply(newCode, confirm)
        reply(passcode, newCode)
        tap(passcode, R.id.touchIdSwitch)
        tap(passcode, R.id.backImg)
        // Leaving the screen sends the new code, the enabled passcode and touch ID to the server.
        // The wait polls the guest's settings until all three match.
        AppRunner.waitFor { server().let { it.passcode == "5678" && it.isPasscodeEnabled == 1 && it.isTouchIdEnabled == 1 } }

        // an enabled passcode is asked first
        val again = open(main, R.id.passcodeOp)
        // Reopening with a passcode enabled first starts the OTP screen for the current code,
        // 5678.
        reply(again, otp(again, "5678"))
        tap(again, R.id.passcodeSwitch)
        tap(again, R.id.backImg)
        AppRunner.waitFor { server().isPasscodeEnabled == 0 }
    }

    private fun spin(wheel: View, rows: Int) {
        // The drag is rows * 2 * 16sp. At xhdpi 16sp is 32 px, so 1 row is 64 px and 10 rows are
        // 640 px. The move and the release both end at 500 - dy, which is an upward drag.
        val dy = rows * 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, wheel.resources.displayMetrics)
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to 500f - dy, MotionEvent.ACTION_UP to 500f - dy))
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
    }

    @Test
    fun textFormat() {
        val format = open(settings(), R.id.textFormatOp)
        // The third colour swatch is expected to give inkColor 2 on the server below.
        tap(format, R.id.inkLayout); tap(format, R.id.colorImg3)
        tap(format, R.id.textTypeLayout); spin(format.findViewById(R.id.textTypeWeel), 1)
        // Ten rows down the date wheel is expected to land on MMMM d, yyyy.
        tap(format, R.id.dateFormatLayout); spin(format.findViewById(R.id.dateFormatWeel), 10)
        assertEquals("Bold", format.findViewById<TextView>(R.id.textTypeTxt).text.toString())
        tap(format, R.id.backImg)
        AppRunner.waitFor { server().let { it.inkColor == 2 && it.textFormat == "Bold" && it.dateFormat == "MMMM d, yyyy" } }
    }

    /** Fills the latest email dialog with [email] and taps Submit, or Cancel when [email] is null. */
    private fun emailDialog(email: String?) = ShadowDialog.getLatestDialog().run {
        // For Cancel the field is emptied before the click.
        findViewById<EditText>(R.id.edtDocuName).setText(email.orEmpty())
        findViewById<View>(if (email == null) R.id.buttonCancel else R.id.button_add).performClick()
    }

    @Test
    fun advance() {
        val main = settings(signUp(open(settings(), R.id.advanceOp), "bo@example.com"))
        val advance = open(main, R.id.advanceOp)
        tap(advance, R.id.copyEmailSwitch)
        // The copy dialog's field takes email addresses only, and it is checked while the dialog
        // is showing.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edtDocuName).inputType)
        emailDialog("not-an-email")
        // The invalid address is refused with a toast, and the valid one is then submitted in the
        // same dialog.
        toast(R.string.invalid_email_address)
        emailDialog("me@example.com")
        tap(advance, R.id.forwordSwitch)
        emailDialog(null)
        // Cancelling the forward dialog leaves the forward switch off.
        assertFalse(advance.findViewById<SwitchCompat>(R.id.forwordSwitch).isChecked)
        tap(advance, R.id.forwordSwitch)
        emailDialog("boss@example.com")
        // tapping the address to edit it, then Cancel, keeps it and forwarding
        tap(advance, R.id.forwordCopyTxt)
        emailDialog(null)

        tap(advance, R.id.customizeFooterTxt)
        val footer = AppRunner.next(advance)!!
        // Waits until the screen has stored a footer in prefs before typing.
        AppRunner.waitFor { prefs.contains("footer") }
        type(footer, R.id.editText, "Sent by Bo")
        tap(footer, R.id.leftOptionTxt)
        AppRunner.waitFor { footer.isFinishing }
        // Reads the footer back from the server with the stored token and user id.
        assertEquals("Sent by Bo", api.getUserFooter(prefs.getString("auth_token", "")!!, prefs.getInt("pk_user_id", 0)).execute().body()!!.dataDict.footerText)
        tap(advance, R.id.backImg)
        // Leaving the screen saves the copy flag and both addresses for bo's account.
        AppRunner.waitFor { server("bo@example.com").let { it.isEmailCopyEnabled == 1 && it.copyEmail == "me@example.com" && it.forwardEmail == "boss@example.com" } }

        // again: the saved addresses show; a new signature is mailed to Gmail with them
        val again = open(main, R.id.advanceOp)
        // On return the saved forward address shows in forwordCopyTxt.
        assertTrue(again.findViewById<TextView>(R.id.forwordCopyTxt).run { isShown && text.toString() == "boss@example.com" })
        // Gmail must resolve ACTION_SEND text/plain, or the mail intent would have no app to go
        // to.
        resolve(Intent(Intent.ACTION_SEND).setType("text/plain"), "com.google.android.gm")
        tap(again, R.id.exportSignatureTxt)
        val select = AppRunner.next(again) as SelectSignatureActivity
        tap(select, R.id.addTxt)
        val draw = shadowOf(select).nextStartedActivityForResult.intent
        // Answers the draw screen with a three-byte file. The test uses only its path.
        val png = File(app.filesDir, "sign.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(select).receiveResult(draw, Activity.RESULT_OK, Intent().putExtra("data", png.path))
        reply(again, select)
        // The started activity wraps the mail intent in EXTRA_INTENT, and that inner intent is the
        // one checked.
        val mail = shadowOf(again).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The mail goes to Gmail, copies both saved addresses, carries the footer as its text and
        // attaches a URI from the app's provider.
        assertEquals(listOf("com.google.android.gm", listOf("me@example.com", "boss@example.com"), "Sent by Bo", "com.prilaria.sign.provider"),
            mail.run { listOf(`package`, getStringArrayExtra(Intent.EXTRA_CC)!!.toList(), getStringExtra(Intent.EXTRA_TEXT), getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority) })
    }

    /** Makes the next reply to [endpoint] an error page [body], runs [save] and waits for [shown] to tell the server failed. */
    private fun errorPage(endpoint: String, body: String, save: () -> Unit, shown: () -> String? = { ShadowToast.getTextOfLatestToast() }) {
        StubServer.nextReply[endpoint] = 500 to body
        // Resetting toasts keeps an earlier identical error toast from passing the wait.
        ShadowToast.reset()
        save()
        AppRunner.waitFor { shown() == app.getString(R.string.api_error_msg) }
    }

    @Test
    fun savesAnsweredWithAnErrorPage() {
        val html = "<html><body>Internal Server Error</body></html>"
        val main = settings(signUp(open(settings(), R.id.myAccountOp), "cy@example.com"))
        val account = open(main, R.id.myAccountOp)
        type(account, R.id.initialsEdt, "CY")
        // An HTML error page on update_profile shows api_error_msg, and My Account stays open.
        errorPage("update_profile", html, { tap(account, R.id.leftOptionTxt) })
        assertFalse(account.isFinishing)
        tap(account, R.id.changePasswordTxt)
        val change = AppRunner.next(account)!!
        type(change, R.id.oldPasswordEdt, "secret1"); type(change, R.id.newPasswordEdt, "secret2")
        // On the password screen the same error shows as a snackbar, not a toast.
        errorPage("change_password", html, { tap(change, R.id.leftOptionTxt) }) { snackbar(change) }

        val advance = open(main, R.id.advanceOp)
        // The footer fetch fails, and the test waits for its progress dialog to close before
        // saving.
        StubServer.nextReply["get_user_footer"] = 500 to html
        tap(advance, R.id.customizeFooterTxt)
        val footer = AppRunner.next(advance)!!
        AppRunner.waitFor { !ShadowDialog.getLatestDialog().isShowing }
        // An empty 500 body on saving the footer gives the same snackbar error.
        errorPage("set_user_footer", "", { tap(footer, R.id.leftOptionTxt) }) { snackbar(footer) }
        errorPage("update_app_settings", html, { tap(advance, R.id.backImg) })
        // Leaving Text Format sends update_app_settings, here answered with an empty body.
        errorPage("update_app_settings", "", { tap(open(main, R.id.textFormatOp), R.id.backImg) })

        // a new passcode, then leaving the screen
        val passcode = open(main, R.id.passcodeOp)
        // Setting a new passcode saves at once, and leaving the screen saves again, so each save
        // gets its own error reply.
        errorPage("update_app_settings", "", { reply(passcode, otp(passcode, "1234")) })
        errorPage("update_app_settings", html, { tap(passcode, R.id.backImg) })
    }

    /**
     * The URL last loaded into the screen's WebView.
     */
    private fun page(a: Activity) = shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    /**
     * Gives the toolbar header and the loaded URL as a pair.
     */
    private fun termsPage(caller: Activity) = (AppRunner.next(caller) as TermsOfServiceActivity).let { it.findViewById<ThemeToolbar>(R.id.toolbar).header to page(it) }

    private fun tapRow(list: RecyclerView, i: Int) {
        // Rows are bound after layout, so the test waits for the holder before clicking.
        AppRunner.waitFor { list.findViewHolderForAdapterPosition(i) != null }
        list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    @Test
    fun buyMore() {
        val main = settings()
        // Clears the purchase added in setup so the buy screen sees no owned plan.
        BillingClient.testPurchases.clear()
        val buy = open(main, R.id.buyMoreOp)
        val plans = buy.findViewById<RecyclerView>(R.id.recyclerViewProduct)
        tapRow(plans, 1)
        // Row 1 is the yearly plan. Tapping it leaves the buy screen open.
        assertEquals("Sign pro yearly", plans.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.titleTxt).text)
        assertFalse(buy.isFinishing)
        tap(buy, R.id.tvTermsOfUse)
        assertEquals("Terms of Use" to "https://docsign-app.example/terms-of-service/", termsPage(buy))
        tap(buy, R.id.tvPrivacyPolicy)
        assertEquals("Privacy Policy" to "https://docsign-app.example/privacy-policy/", termsPage(buy))

        tap(buy, R.id.tvMore)
        val more = AppRunner.next(buy)!!
        tapRow(more.findViewById(R.id.recyclerViewProduct), 0)
        // Buying row 0 on the More screen fails with purchase_failed, and that screen stays open.
        toast(R.string.purchase_failed)
        assertFalse(more.isFinishing)
        // a plan the user owns (only a test can add one) makes the user subscribed
        BillingClient.testPurchases.add(Purchase("owned", Purchase.PurchaseState.PURCHASED, false))
        tap(buy, R.id.tvMore)
        // With an owned plan, the screen opened by tvMore finishes as soon as it starts.
        assertTrue(AppRunner.next(buy)!!.isFinishing)
    }

    @Test
    fun cloudStorage() {
        val main = settings()
        option(main, R.id.cloudeStorageOp).performClick()
        // Builds the screen from the started intent by hand so the test holds its controller and
        // can pause and resume it.
        val screen = Robolectric.buildActivity(LoginCloudStorageActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val cloud = screen.get()
        val switches = mapOf("isDrive" to R.id.switchGoogleDrive, "isDropBOx" to R.id.switchDropBox, "isBOx" to R.id.switchBox,
            "isEverNote" to R.id.switchEvernote, "isEgnyte" to R.id.switchEgnyte, "isOneDrive" to R.id.switchOneDrive)
        // Each row holds its own switch, with id switchView, inside the row's id.
        fun switch(key: String) = cloud.findViewById<View>(switches[key]!!).findViewById<SwitchCompat>(R.id.switchView)
        // OneDrive is handled after the loop, once its app is installed.
        for (key in switches.keys - "isOneDrive") {
            switch(key).performClick()
            AppRunner.waitFor { shadowOf(cloud).peekNextStartedActivity() != null }
            // the stand-in sign-in screen: an account, then Allow
            val signIn = AppRunner.next(cloud)!!
            // The sign-in form's second child is the account field and its third child is the
            // button that allows access.
            val form = signIn.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            (form.getChildAt(1) as EditText).setText("ann@example.com")
            form.getChildAt(2).performClick()
            // The result is passed back only if the screen started sign-in for a result.
            shadowOf(cloud).nextStartedActivityForResult?.let { shadowOf(cloud).receiveResult(it.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent) }
            // Cycles the screen through pause and resume before checking that the pref and the
            // switch agree.
            screen.pause().resume()
            assertTrue(key, prefs.getBoolean(key, false) && switch(key).isChecked)
        }
        // With the OneDrive package installed, its switch sets the pref directly, with no sign-in
        // screen.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.microsoft.skydrive" })
        switch("isOneDrive").performClick()
        assertTrue(prefs.getBoolean("isOneDrive", false))

        // Tapping every switch again turns each service off, in prefs and in the switches.
        for (key in switches.keys) switch(key).performClick()
        screen.pause().resume()
        assertTrue(switches.keys.none { prefs.getBoolean(it, false) || switch(it).isChecked })
    }

    @Test
    fun privacyTermsAndRateUs() {
        val main = settings()
        assertEquals("https://docsign-app.example/privacy-policy/", page(open(main, R.id.privacyTxt)))
        assertEquals("https://docsign-app.example/terms-of-service/", page(open(main, R.id.tvTermsOfUse)))
        option(main, R.id.rateUsOp).performClick()
        // Rate us first tries the market URI for the app's package.
        assertEquals("market://details?id=com.prilaria.sign", shadowOf(main).nextStartedActivity.dataString)
        // no store app: the web page
        val web = "https://play.google.com/store/apps/details?id=com.prilaria.sign"
        resolve(Intent(Intent.ACTION_VIEW, Uri.parse(web)), "com.android.chrome")
        // With activity checks on, an intent that nothing resolves fails to start. Since only the
        // web URL resolves, rate us then opens the web page.
        shadowOf(app).checkActivities(true)
        option(main, R.id.rateUsOp).performClick()
        assertEquals(web, shadowOf(main).nextStartedActivity.dataString)
    }

    /** Nothing in the app starts the tutorial; this starts it as a screen would. */
    @Test
    fun videoTutorial() {
        val video = AppRunner.start(Intent(app, VideoTutorialActivity::class.java))
        val view = video.findViewById<VideoView>(R.id.videoView)
        val uri = Uri.parse(shadowOf(view).videoURIString)
        // The video URI ends in a resource id, which must name the raw video_tutorial.
        assertEquals("video_tutorial", video.resources.getResourceEntryName(uri.lastPathSegment!!.toInt()))
        val tips = mutableListOf<String>()
        // Seeks from 0 to 89000 ms in 250 ms steps, which is 357 positions. At each step any tip
        // popup that is showing has its text recorded and is clicked away.
        for (at in 0..89000 step 250) {
            view.seekTo(at)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.let {
                tips += ((it as ViewGroup).getChildAt(0) as TextView).text.toString()
                it.performClick()
            }
        }
        // Thirteen tips are expected, and Send and save comes last.
        assertEquals(13 to "Send and save", tips.size to tips.last())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // After the last tip, the dialog's continue button starts MainActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.continu).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(video).nextStartedActivity.component!!.className)
    }
}
