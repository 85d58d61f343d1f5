/*
 * Drives MainActivity's Sign tab end to end under Robolectric, against the server reached through
 * APIManager. Each test starts the app as a guest or as a logged-in account. It reaches a sign
 * page with signPage, works the real views, and then checks two things: the page's
 * SignImageAdapter, and the server's own list from serverImages. Uploaded images are compared byte
 * for byte with the local file the row points to, and decoded PNGs are probed at chosen pixels.
 * phone() runs before each test and unpaid() after it, so the purchase it adds does not carry
 * over.
 */
package com.prilaria.sign.jobs

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.tabs.TabLayout
import com.prilaria.sign.AppRunner
import com.prilaria.sign.RealMediaBitmap
import com.prilaria.sign.R
import com.prilaria.sign.activity.MainActivity
import com.prilaria.sign.adapter.SignImageAdapter
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.fragments.LogInFragment
import com.prilaria.sign.fragments.mainPages.SignMainPageFragment
import com.prilaria.sign.fragments.signPages.InitialsFragment
import com.prilaria.sign.fragments.signPages.SignInnerPageFragment
import com.prilaria.sign.fragments.signPages.StampsFragment
import com.prilaria.sign.stubserver.StubServer
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.widgets.SignatureView
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Main's Sign tab: signatures, initials and stamps made on the phone, kept on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RealMediaBitmap::class])
class SignatureJobsTest {

    /**
     * A getter, so APIManager.getAPIService() is called on every use rather than once when the
     * test object is built.
     */
    private val api get() = APIManager.getAPIService()
    /**
     * Read on every use, so auth_token and pk_user_id are whatever the app has stored by then, for
     * example after a guest start or a login.
     */
    private val prefs get() = PreferenceHelper.customPrefs(AppRunner.app)

    @Before
    fun phone() {
        // Read and discarded: only the access itself matters, and it happens before any app start
        // or API call.
        AppRunner.port
        AppRunner.mediaStore()
        // Adds one purchase in the PURCHASED state to the billing client's test list; unpaid()
        // empties that list again.
        BillingClient.testPurchases.add(Purchase("test-token", Purchase.PurchaseState.PURCHASED, true))
    }

    /**
     * Clears the purchases phone() added, so the next test starts without them.
     */
    @After
    fun unpaid() = BillingClient.testPurchases.clear()

    /** Main's Sign tab, then its page [page]: 0 signatures, 1 initials, 2 stamps. */
    private inline fun <reified T : Fragment> signPage(main: MainActivity, page: Int): T {
        // Tab 3 of Main's outer TabLayout is the Sign tab. Selecting it only starts the switch, so
        // the next line waits for the fragment to resume.
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(3)!!.select()
        AppRunner.waitFor { main.supportFragmentManager.fragments.any { it is SignMainPageFragment && it.isResumed } }
        // Looked up again by type after the wait. The inner TabLayout shares the id
        // R.id.tablayout, but it is found inside this fragment's view, not the activity's.
        val sign = main.supportFragmentManager.fragments.first { it is SignMainPageFragment }
        sign.requireView().findViewById<TabLayout>(R.id.tablayout).getTabAt(page)!!.select()
        // The reified T makes the is-check work at run time. Requiring isResumed means a fragment
        // of type T that is on its way out is not picked.
        AppRunner.waitFor { sign.childFragmentManager.fragments.any { it is T && it.isResumed } }
        return sign.childFragmentManager.fragments.first { it is T && it.isResumed } as T
    }

    /**
     * The cast holds only for pages whose RecyclerView uses SignImageAdapter; any other adapter
     * throws ClassCastException.
     */
    private fun Fragment.list() = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as SignImageAdapter

    /**
     * Sends DOWN at 10% of the width, MOVE at 50% and 90%, and UP at 90%, all at height fraction
     * y. On a 400-pixel-wide pad that is x = 40, 200, 360, 360. The view must be laid out first,
     * or width and height are 0.
     */
    private fun View.stroke(y: Float) = listOf(0.1f, 0.5f, 0.9f, 0.9f).forEachIndexed { i, x ->
        val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 3 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x * width, y * height, 0))
    }

    /**
     * Asks the API directly, with the credentials the app saved, for the images of one type. On a
     * non-success reply Retrofit gives a null body, which !! turns into a NullPointerException.
     */
    private fun serverImages(type: String) =
        api.getImages(prefs.getString("auth_token", "")!!, prefs.getInt("pk_user_id", 0), type).execute().body()!!.dataDict

    /**
     * Fetches the server's bytes and decodes them into a Bitmap so that single pixels can be
     * checked.
     */
    private fun download(url: String) = URL(url).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    @Test
    fun drawnSignatureAndInitialsAreUploadedAndListed() {
        // The guest start fills the prefs that serverImages reads its credentials from.
        val main = AppRunner.guestStart()
        // Runs the same draw-and-upload flow twice: page 0 against server type "1", then page 1
        // against type "2".
        for ((page, type) in listOf(0 to "1", 1 to "2")) {
            val fragment = if (page == 0) signPage<SignInnerPageFragment>(main, 0) else signPage<InitialsFragment>(main, 1)
            fragment.requireView().findViewById<View>(R.id.addTxt).performClick()
            // addTxt starts the drawing screen; AppRunner.next returns the activity that was just
            // started.
            val draw = AppRunner.next(main)!!
            val pad = draw.findViewById<SignatureView>(R.id.signatureView)
            // This first stroke, at a quarter of the height, is wiped by resetBtn. The last
            // assertion of the loop expects transparency there.
            pad.stroke(0.25f)
            draw.findViewById<View>(R.id.resetBtn).performClick()
            // Picks the second ink swatch before the stroke that is kept, at three quarters of the
            // height.
            draw.findViewById<View>(R.id.colorImg2).performClick()
            pad.stroke(0.75f)
            // leftOptionTxt saves. The wait needs both the drawing screen finishing and the page's
            // list reaching exactly one row.
            draw.findViewById<View>(R.id.leftOptionTxt).performClick()
            AppRunner.waitFor { draw.isFinishing && fragment.list().itemCount == 1 }

            // single() also fails if a duplicate row was added.
            val row = fragment.list().images.single()
            val server = serverImages(type).single()
            assertEquals(server.pkUploadId, row.pkUploadId)
            // the local copy is the file that was sent
            assertArrayEquals(URL(server.imagePath).readBytes(), File(row.localPath).readBytes())
            val png = download(server.imagePath)
            // Pixels are sampled at the pad's own coordinates, so this holds only if the PNG keeps
            // the pad's size. The kept stroke's line must be the colorImg2 ink, and the wiped line
            // must be transparent.
            assertEquals(Color.parseColor("#00A896"), png.getPixel(pad.width / 2, pad.height * 3 / 4))
            assertEquals(Color.TRANSPARENT, png.getPixel(pad.width / 2, pad.height / 4))
        }
        // the server answers a delete with an error page: the app says so
        StubServer.nextReply["delete_images"] = 500 to "<html><body>Internal Server Error</body></html>"
        val initials = signPage<InitialsFragment>(main, 1)
        // A long press on row 0, followed by deleteTxt, asks to delete the initials uploaded in
        // the loop.
        initials.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        initials.requireView().findViewById<View>(R.id.deleteTxt).performClick()
        // The wait ends only when the latest toast is api_error_msg.
        AppRunner.waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.api_error_msg) }
    }

    @Test
    fun stampFromPhotoIsCroppedCleanedUploadedAndListed() {
        // a photo on the phone: a red square on white
        val photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply {
            // Fills all 200x200 pixels white. setPixels then paints the 100x100 block from (50,50)
            // to (149,149) red, with stride 100 matching the block width.
            eraseColor(Color.WHITE)
            setPixels(IntArray(100 * 100) { Color.RED }, 0, 100, 50, 50, 100, 100)
        }
        // Inserted into the media store prepared in phone(), so that the pick result can carry a
        // real content URI.
        val uri = AppRunner.app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, "photo.png"); put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM") })!!
        // Quality 100 has no effect for PNG, which is lossless.
        AppRunner.app.contentResolver.openOutputStream(uri)!!.use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val main = AppRunner.guestStart()
        val stamps = signPage<StampsFragment>(main, 2)
        // addTxt starts a pick for result; the test plays the gallery by answering it with the
        // inserted URI.
        stamps.requireView().findViewById<View>(R.id.addTxt).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Delivers RESULT_OK with the photo URI to the request main started, as if the gallery had
        // returned it.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The result opens a create screen, which in turn opens a crop screen; both are taken in
        // that order.
        val create = AppRunner.next(main)!!
        val crop = AppRunner.next(create)!!
        // Confirms the crop. The next step hands crop's result code and intent to create by hand,
        // since Robolectric does not route them back itself.
        crop.findViewById<View>(R.id.leftOptionTxt).performClick()
        AppRunner.waitFor { crop.isFinishing }
        shadowOf(create).receiveResult(crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // create's leftOptionTxt saves the stamp; the wait requires one row on the stamps page.
        create.findViewById<View>(R.id.leftOptionTxt).performClick()
        AppRunner.waitFor { create.isFinishing && stamps.list().itemCount == 1 }

        val server = serverImages("3").single()
        assertArrayEquals(URL(server.imagePath).readBytes(), File(stamps.list().images.single().localPath).readBytes())
        // the media scan is told of the file under its new name
        assertTrue(stamps.list().images.single().localPath in ShadowMediaScannerConnection.getSavedPaths())
        val png = download(server.imagePath)
        // The corner (2,2) was white in the photo and must now be transparent, while the middle
        // stays red.
        assertEquals(Color.TRANSPARENT, png.getPixel(2, 2))
        assertEquals(Color.RED, png.getPixel(png.width / 2, png.height / 2))
    }

    @Test
    fun listComesFromServerAndDeleteRemovesOnBoth() {
        // an account that saved a signature on another phone
        val email = "ann${System.nanoTime()}@example.com"
        // Signs up through the API rather than the app, so the app knows nothing of this account
        // until the login below.
        val account = api.signUp("Ann", email, "secret1", 0, 0, "").execute().body()!!.dataDict
        // A blank 20x20 PNG; its bytes are later compared with the file the app stores.
        val png = File.createTempFile("sign", ".png").apply {
            outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Uploaded as type 1 for the new account before the app starts; the reply is not checked.
        api.uploadImages(account.authToken, account.pkUserId, 1,
            MultipartBody.Part.createFormData("file", png.name, RequestBody.create(MediaType.parse("image/png"), png))).execute()

        val guest = AppRunner.guestStart()
        guest.findViewById<TabLayout>(R.id.tablayout).getTabAt(4)!!.select()
        // Waits until the ViewPager has moved to page 4 before clicking myAccountOp inside it.
        AppRunner.waitFor { guest.findViewById<ViewPager>(R.id.viewpager).currentItem == 4 }
        guest.findViewById<View>(R.id.myAccountOp).performClick()
        val signUp = AppRunner.next(guest) as FragmentActivity
        // Page 1 of the sign-up screen's ViewPager holds LogInFragment.
        signUp.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        AppRunner.waitFor { signUp.supportFragmentManager.fragments.any { it is LogInFragment && it.isResumed } }
        val login = signUp.supportFragmentManager.fragments.first { it is LogInFragment }.requireView()
        login.findViewById<EditText>(R.id.emailEdt).setText(email)
        login.findViewById<EditText>(R.id.passwordEdt).setText("secret1")
        login.findViewById<View>(R.id.signInTxt).performClick()
        // The login finishes the sign-up screen; the MainActivity it started is taken from next.
        AppRunner.waitFor { signUp.isFinishing }
        val main = AppRunner.next(signUp) as MainActivity

        val signs = signPage<SignInnerPageFragment>(main, 0)
        // The list fills from the server after the login, so the test waits for the row instead of
        // checking at once.
        AppRunner.waitFor { signs.list().itemCount == 1 }
        // The local file equals the uploaded PNG byte for byte.
        assertArrayEquals(png.readBytes(), File(signs.list().images.single().localPath).readBytes())
        signs.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        signs.requireView().findViewById<View>(R.id.deleteTxt).performClick()
        // The delete has to empty both the page's list and the server's type "1" list before the
        // wait ends.
        AppRunner.waitFor { signs.list().itemCount == 0 && serverImages("1").isEmpty() }
    }
}
