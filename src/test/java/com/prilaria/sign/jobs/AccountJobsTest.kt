/*
 * Runs the account flows through the real screens from the launcher onward. AppRunner starts the
 * activities, and StubServer records the fields each endpoint received and, through nextReply,
 * hands out one planned answer. Every test starts paid so the Settings tab opens, and the helpers
 * reach the sign-up screen from Settings, fill the sign-up and log-in pages of its ViewPager, and
 * read snackbars from the view tree. Assertions check both sides: the shared preferences the app
 * keeps, and what the server received or answers to a direct API call.
 */
package com.prilaria.sign.jobs

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.provider.Settings
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.tabs.TabLayout
import com.prilaria.sign.AppRunner
import com.prilaria.sign.R
import com.prilaria.sign.activity.MainActivity
import com.prilaria.sign.activity.SignUpActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.dbhelper.MyDataBase
import com.prilaria.sign.fragments.LogInFragment
import com.prilaria.sign.fragments.SignUpFragment
import com.prilaria.sign.stubserver.StubServer
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.uniqueId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import standin.SignInActivity
import java.time.Duration

/** Onboarding, sign-up, log-in, forgot password, Facebook, log-out and the 203 answer, through the screens. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val app get() = AppRunner.app
    private val prefs get() = PreferenceHelper.customPrefs(app)
    private val api get() = AppRunner.port.let { APIManager.getAPIService() }
    /**
     * The splash must request exactly these three permissions, in this order, because the first
     * test compares the lists.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

    // the Settings tab is for subscribers only
    @Before
    fun paid() { BillingClient.testPurchases.add(Purchase("test-token", Purchase.PurchaseState.PURCHASED, true)) }

    /**
     * testPurchases is reached through the class, so it outlives the test; clearing it keeps this
     * class's purchase from reaching other tests.
     */
    @After
    fun unpaid() = BillingClient.testPurchases.clear()

    /**
     * Every call gets its own address, so sign-ups in different tests never reuse one.
     */
    private fun email(name: String) = "$name${System.nanoTime()}@example.com"

    /** The splash from the launcher, after its wait; the permissions are not granted here. */
    private fun splash(): Activity {
        AppRunner.port
        MyDataBase.destroyInstance()
        // Each call sets a new ANDROID_ID, so each splash runs with an identifier of its own.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "phone-${System.nanoTime()}")
        val splash = AppRunner.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Five seconds of main-looper time pass at once, so the splash's timed step has run before
        // the caller looks at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        return splash
    }

    /**
     * Works depth first, taking the view itself before its children in child order, so first and
     * single in the tests pick by that order.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> =
        (if (type.isInstance(this)) listOf(type.cast(this)!!) else emptyList()) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } } ?: emptyList())

    /**
     * Collects every snackbar text in the window, so a check passes once the expected message
     * shows in any of them.
     */
    private fun snackbars(a: Activity) =
        a.window.decorView.all(TextView::class.java).filter { it.id == com.google.android.material.R.id.snackbar_text }.map { it.text.toString() }

    /**
     * Finds the first fragment of that class and returns its view; the screen must be a
     * SignUpActivity and the fragment must already have a view.
     */
    private fun page(a: Activity, type: Class<out Fragment>) =
        (a as SignUpActivity).supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun settings(main: MainActivity) {
        // Tab 4 only moves the pager because of the purchase added in paid(), and waitFor then
        // holds until that page is current.
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(4)!!.select()
        AppRunner.waitFor { main.findViewById<ViewPager>(R.id.viewpager).currentItem == 4 }
    }

    /** A guest's way to sign-up: Settings, My Account. */
    private fun signUpScreen(): SignUpActivity {
        val main = AppRunner.guestStart()
        settings(main)
        main.findViewById<View>(R.id.myAccountOp).performClick()
        return AppRunner.next(main) as SignUpActivity
    }

    private fun signUp(page: View, name: String, email: String, password: String, confirm: String) {
        page.type(R.id.nameEdt, name)
        page.type(R.id.emailEdt, email)
        page.type(R.id.passwordEdt, password)
        page.type(R.id.confirmPasswordEdt, confirm)
        // The fields are filled before the click, and the tests check the outcome only after the
        // click.
        page.findViewById<View>(R.id.signUpTxt).performClick()
    }

    /** Signs the guest up with [email] and returns the Main screen it opens. */
    private fun signedUp(email: String): MainActivity {
        val screen = signUpScreen()
        signUp(page(screen, SignUpFragment::class.java), "Ann", email, "secret1", "secret1")
        AppRunner.waitFor { screen.isFinishing }
        return AppRunner.next(screen) as MainActivity
    }

    private fun logOut(main: MainActivity) {
        settings(main)
        main.findViewById<View>(R.id.logoutTxt).performClick()
        // Log-out asks for confirmation, and yesBtn in the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesBtn).performClick()
    }

    @Test
    fun firstStartAsksPermissionsAndOnboardingMakesAGuestWithDeviceIdAndPushToken() {
        val splash = splash()
        val asked = shadowOf(splash).lastRequestedPermission
        assertEquals(perms.toList(), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*perms)
        // Three zeros are PERMISSION_GRANTED for each of the three permissions, matching the grant
        // just made.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(3))
        val onBoard = AppRunner.next(splash)!!
        // Three clicks on Next take the onboarding to its end, after which it finishes and opens
        // Main.
        repeat(3) { onBoard.findViewById<View>(R.id.buttonNext).performClick() }
        AppRunner.waitFor { onBoard.isFinishing }
        assertTrue(AppRunner.next(onBoard) is MainActivity)
        // The first start has counted one app open.
        assertEquals(1, prefs.getInt("rate_app_open", 0))
        assertTrue(prefs.getBoolean("is_login", false) && prefs.getBoolean("is_guest", false))
        val sent = StubServer.received["guest_signup"]!!
        assertEquals(app.uniqueId(), sent["device_id"])
        assertNotEquals("", prefs.getString("fcmtoken", ""))
        assertEquals(prefs.getString("fcmtoken", ""), sent["fcm_token"])
        // Calling guest_signup again with the same device id returns the user id the app stored,
        // so the server keeps one guest per device.
        assertEquals(prefs.getInt("pk_user_id", 0), api.guestSignup(app.uniqueId(), fcmToken = "").execute().body()!!.dataDict.pkUserId)
    }

    @Test
    fun withTouchIdOnTheSplashAsksForItBeforeMain() {
        // The app is started once before this, so this splash is not its first, and the
        // permissions are granted so the splash does not stop to ask for them.
        AppRunner.guestStart().finish()
        prefs.edit().putBoolean("is_touch_id_enabled", true).commit()
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        shadowOf(app).grantPermissions(*perms)
        val splash = splash()
        // Nothing is started until the biometric prompt succeeds.
        assertNull(shadowOf(splash).nextStartedActivity)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        AppRunner.waitFor { splash.isFinishing }
        assertTrue(AppRunner.next(splash) is MainActivity)
    }

    @Test
    fun signUpTurnsTheGuestIntoAnAccountAndOpensMain() {
        val email = email("ann")
        signedUp(email)
        assertEquals(email, prefs.getString("email", ""))
        assertFalse(prefs.getBoolean("is_guest", true))
        // StubServer keeps received fields as strings, so the stored id is compared as text; equal
        // ids show that the guest's id went with the sign-up.
        assertEquals(StubServer.received["sign_up"]!!["pk_user_id"], prefs.getInt("pk_user_id", 0).toString())
        // The new credentials work for a direct log-in.
        assertEquals(200, api.login(email, "secret1", "").execute().code())
    }

    @Test
    fun signUpWithAnEmptyFieldBadEmailOrOtherConfirmationSendsNothing() {
        val screen = signUpScreen()
        val page = page(screen, SignUpFragment::class.java)
        // Clears the earlier record, so the final assertNull shows that this screen sent nothing.
        StubServer.received.remove("sign_up")
        for ((name, email) in listOf("" to email("x"), "Ann" to "ann@")) {
            signUp(page, name, email, "secret1", "secret1")
            shadowOf(Looper.getMainLooper()).idle()
            // With an empty name or the address "ann@", the button's text keeps the black_trans20
            // colour after the click.
            assertEquals(ContextCompat.getColor(app, R.color.black_trans20), page.findViewById<TextView>(R.id.signUpTxt).currentTextColor)
        }
        signUp(page, "Ann", email("x"), "secret1", "secret2")
        AppRunner.waitFor { "Password and confirm password does not match" in snackbars(screen) }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        assertNull(StubServer.received["sign_up"])
        assertFalse(screen.isFinishing)
    }

    @Test
    fun logInWithEmailAndPasswordAndAWrongPasswordShowsTheServersMessage() {
        val email = email("bo")
        // The account is made by a direct API call, so only the log-in goes through the screen.
        val id = api.signUp("Bo", email, "secret1", 0, fcmToken = "").execute().body()!!.dataDict.pkUserId
        val screen = signUpScreen()
        // Page 1 of the pager is the log-in page.
        screen.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        val page = page(screen, LogInFragment::class.java)
        page.type(R.id.emailEdt, email)
        // a server error page instead of the answer: the generic error
        page.type(R.id.passwordEdt, "secret1")
        // nextReply answers only the next login call, so the later clicks reach the server's
        // normal handler: first the wrong-password message, then success.
        StubServer.nextReply["login"] = 502 to "<html><body>Bad Gateway</body></html>"
        page.findViewById<View>(R.id.signInTxt).performClick()
        AppRunner.waitFor { app.getString(R.string.api_error_msg) in snackbars(screen) }
        page.type(R.id.passwordEdt, "wrong12")
        page.findViewById<View>(R.id.signInTxt).performClick()
        AppRunner.waitFor { "Username or Password is incorrect" in snackbars(screen) }
        page.type(R.id.passwordEdt, "secret1")
        page.findViewById<View>(R.id.signInTxt).performClick()
        AppRunner.waitFor { screen.isFinishing }
        assertTrue(AppRunner.next(screen) is MainActivity)
        assertEquals(id, prefs.getInt("pk_user_id", 0))
        assertEquals("Bo", prefs.getString("name", ""))
        // The push token the app holds is sent with the log-in.
        assertEquals(prefs.getString("fcmtoken", ""), StubServer.received["login"]!!["fcm_token"])
    }

    @Test
    fun forgotPasswordSendsTheEmailAndShowsTheServersAnswer() {
        val email = email("cy")
        api.signUp("Cy", email, "secret1", 0, fcmToken = "").execute()
        val screen = signUpScreen()
        screen.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        // Tries an unknown address first, then the real one; each time the dialog's field must
        // take an email and the snackbar must show the server's own text.
        for ((address, answer) in listOf(email("nobody") to "No account uses this email.",
                email to "Password reset instructions were sent to $email.")) {
            page(screen, LogInFragment::class.java).findViewById<View>(R.id.forgotPasswordTxt).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, dialog.findViewById<EditText>(R.id.edtName).inputType)
            dialog.findViewById<EditText>(R.id.edtName).setText(address)
            dialog.findViewById<View>(R.id.doneTxt).performClick()
            AppRunner.waitFor { answer in snackbars(screen) }
        }
    }

    /** Facebook on the sign-up page of one phone, then on the log-in page of another: one account. */
    @Test
    fun facebookSignUpThenLogInStoresTheSameAccount() {
        val account = email("fb")
        var id = 0
        for (tab in listOf(SignUpFragment::class.java, LogInFragment::class.java)) {
            val screen = signUpScreen()
            // On the sign-up pass the guest's id is read before Facebook is used, so the log-in
            // pass must end with that same id, showing the guest became the account.
            if (tab == LogInFragment::class.java) screen.findViewById<ViewPager>(R.id.viewpager).currentItem = 1 else id = prefs.getInt("pk_user_id", 0)
            page(screen, tab).findViewById<View>(R.id.fbSignUpTxt).performClick()
            val signIn = AppRunner.next(screen) as SignInActivity
            signIn.window.decorView.all(EditText::class.java).single().setText(account)
            signIn.window.decorView.all(Button::class.java).first { it.text == "Allow" }.performClick()
            // receiveResult hands the sign-in screen's result back to the screen that asked for
            // it, since Robolectric does not deliver it on its own.
            val asked = shadowOf(screen).nextStartedActivityForResult
            shadowOf(screen).receiveResult(asked.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
            AppRunner.waitFor { screen.isFinishing }
            assertTrue(AppRunner.next(screen) is MainActivity)
            assertEquals(id, prefs.getInt("pk_user_id", 0))
            assertEquals(account, prefs.getString("email", ""))
            assertTrue(prefs.getBoolean("is_fb_user", false) && !prefs.getBoolean("is_guest", true))
            prefs.edit().clear().commit()
        }
    }

    /** The phone turns while the Facebook sign-up waits for the server: the answer finds its screen gone and is dropped. */
    @Test
    fun facebookAnswerAfterTheScreenWasRecreatedIsDropped() {
        val screen = signUpScreen()
        page(screen, SignUpFragment::class.java).findViewById<View>(R.id.fbSignUpTxt).performClick()
        val signIn = AppRunner.next(screen) as SignInActivity
        signIn.window.decorView.all(EditText::class.java).single().setText(email("fb"))
        signIn.window.decorView.all(Button::class.java).first { it.text == "Allow" }.performClick()
        val asked = shadowOf(screen).nextStartedActivityForResult
        // Clears any record of login_with_fb, so the wait below sees only this screen's request.
        StubServer.received.remove("login_with_fb")
        // the turn is queued first, so it comes before the server's answer
        screen.recreate()
        shadowOf(screen).receiveResult(asked.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        AppRunner.waitFor { StubServer.received["login_with_fb"] != null }
        // About a second more of idling gives the late answer time to land, and the user must
        // still be a guest afterwards.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(prefs.getBoolean("is_guest", false))
    }

    @Test
    fun logOutEndsTheSessionWipesAndMakesANewGuestWithThePushToken() {
        val main = signedUp(email("di"))
        val id = prefs.getInt("pk_user_id", 0)
        // The token and id are saved before the log-out so the old session can be tried
        // afterwards.
        val token = prefs.getString("auth_token", "")!!
        val push = prefs.getString("fcmtoken", "")
        logOut(main)
        AppRunner.waitFor { main.isFinishing }
        assertTrue(AppRunner.next(main) is MainActivity)
        assertTrue(prefs.getBoolean("is_guest", false))
        assertEquals("", prefs.getString("email", ""))
        // The stored id is now a new guest's, not the account's.
        assertNotEquals(id, prefs.getInt("pk_user_id", 0))
        assertEquals(push, StubServer.received["guest_signup"]!!["fcm_token"])
        // The old token, whose session has ended, gets 203.
        assertEquals(203, api.logout(token, id).execute().code())
    }

    /** Sign-up, log-out and the new guest after it, each answered with an error page or no body: the generic error shows. */
    @Test
    fun answersWithAnErrorPageOrNoBodyShowTheGenericError() {
        val error = app.getString(R.string.api_error_msg)
        val html = "<html><body>Internal Server Error</body></html>"
        val screen = signUpScreen()
        val form = page(screen, SignUpFragment::class.java)
        // The first sign-up gets a 500 HTML page; the second, with a new address, gets the normal
        // answer because nextReply is used once.
        StubServer.nextReply["sign_up"] = 500 to html
        signUp(form, "Fay", email("fay"), "secret1", "secret1")
        AppRunner.waitFor { error in snackbars(screen) }
        assertFalse(screen.isFinishing)

        signUp(form, "Fay", email("fay"), "secret1", "secret1")
        AppRunner.waitFor { screen.isFinishing }
        val main = AppRunner.next(screen) as MainActivity
        // True while any progress dialog is showing; each pass waits for it to close before
        // looking for the message.
        val spinning = { ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing } }
        // The first pass fails the logout call with an empty body; the second leaves logout alone
        // and fails the new guest's guest_signup with an HTML page.
        for ((endpoint, body) in listOf("logout" to "", "guest_signup" to html)) {
            StubServer.nextReply[endpoint] = 502 to body
            logOut(main)
            AppRunner.waitFor { !spinning() }
            assertTrue(error in snackbars(main))
        }
        assertEquals("", prefs.getString("email", ""))
    }

    @Test
    fun anAnswer203ShowsAuthenticationFailedAndOkWipesAndOpensSignUp() {
        val main = signedUp(email("ed"))
        // the session ends elsewhere, so the server no longer takes this phone's token
        api.logout(prefs.getString("auth_token", "")!!, prefs.getInt("pk_user_id", 0)).execute()
        logOut(main)
        AppRunner.waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Authentication Failed."))
        // The progress dialog is gone once the alert is up.
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRunner.waitFor { main.isFinishing }
        assertTrue(AppRunner.next(main) is SignUpActivity)
        // OK wipes the stored session, so neither key is left.
        assertFalse(prefs.contains("pk_user_id") || prefs.contains("is_login"))
    }
}
