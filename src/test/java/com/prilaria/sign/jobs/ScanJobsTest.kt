/*
 * Drives the scan flow end to end: a synthetic camera frame or a gallery photo goes from
 * ScanCameraActivity into EditPhotoActivity, through cropping and filters, and is uploaded as a
 * PDF that opens in NewDocumentActivity. Each test starts a guest Main with AppRunner.guestStart.
 * The helpers move between screens by taking the activity just started with AppRunner.next and by
 * passing results back with receiveResult, so they must be called in the order the app starts its
 * screens. Before each test a purchase, one camera and the media store are set up, and the
 * purchase list is cleared after each test.
 */
package com.prilaria.sign.jobs

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.tabs.TabLayout
import com.prilaria.sign.AppRunner
import com.prilaria.sign.R
import com.prilaria.sign.activity.Crop2Activity
import com.prilaria.sign.activity.CropActivity
import com.prilaria.sign.activity.EditPhotoActivity
import com.prilaria.sign.activity.MainActivity
import com.prilaria.sign.activity.NewDocumentActivity
import com.prilaria.sign.activity.ScanCameraActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.scanner.camera.CameraSource
import com.prilaria.sign.scanner.camera.CameraSourcePreview
import com.prilaria.sign.scanner.camera.GraphicOverlay
import com.prilaria.sign.stubserver.StubServer
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.getFileName
import com.theartofdev.edmodo.cropper.CropImageView
import com.tom_roush.pdfbox.pdmodel.PDDocument
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration

/** Scan tab: a page seen by the camera or picked from the gallery, edited, named and uploaded as a PDF. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ScanJobsTest {
    @Before
    fun phone() {
        // Puts one purchase in PURCHASED state into the billing client's list, so billing checks
        // in the app find a purchase during every test.
        BillingClient.testPurchases.add(Purchase("test-token", Purchase.PurchaseState.PURCHASED, true))
        // Registers camera 0 as back-facing (facing 0 is CAMERA_FACING_BACK) with a 90° sensor
        // orientation. That turn is why the landscape frame below comes out as a portrait page.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = 0; orientation = 90 })
        // Runs before any test inserts gallery photos through pickFromGallery.
        AppRunner.mediaStore()
    }

    /**
     * Clears the purchase list so it does not carry over into the next test.
     */
    @After
    fun unpaid() = BillingClient.testPurchases.clear()

    /**
     * A 640x480 NV21 preview frame: dark background, a light page at (160,120)-(480,360) whose first 100 columns are
     * grey; the sensor is turned 90°, so upright that grey band is the page's top.
     */
    private val pageFrame = ByteArray(640 * 480 * 3 / 2) { 128.toByte() }.also { f ->
        for (y in 0 until 480) for (x in 0 until 640) f[y * 640 + x] = (if (y !in 120 until 360 || x !in 160 until 480) 60 else if (x < 260) 120 else 220).toByte()
    }

    /** From the Scan tab: the camera sees a page until it is detected ([seen] looks on), then the shutter is pressed. */
    private fun scanPage(main: MainActivity, seen: (ScanCameraActivity, Camera) -> Unit = { _, _ -> }): EditPhotoActivity {
        // Tab index 2 is the Scan tab. Selecting it starts ScanCameraActivity, which
        // AppRunner.next returns as the next started activity.
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(2)!!.select()
        val scan = AppRunner.next(main) as ScanCameraActivity
        // before the camera is open the shutter takes nothing
        scan.findViewById<View>(R.id.cameraButton).performClick()
        assertFalse(scan.isFinishing)
        // The preview's first child is its SurfaceView. The surface is never created for real
        // here, so each callback gets surfaceCreated by hand. The list is copied with toList so
        // callbacks can change the holder's list while the loop runs.
        val holder = shadowOf(scan.findViewById<CameraSourcePreview>(R.id.camera_preview).getChildAt(0) as SurfaceView).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        // cameraSource is private, so it is read by reflection. The camera!! call throws if the
        // surface step above has not opened a camera.
        val camera = (ScanCameraActivity::class.java.getDeclaredField("cameraSource").apply { isAccessible = true }.get(scan) as CameraSource).camera!!
        // Feeds the same frame 15 times, and the test relies on the page being detected within
        // them. The seen callback then checks the result before the shutter is pressed.
        repeat(15) { shadowOf(camera).invokePreviewCallback(pageFrame) }
        seen(scan, camera)
        scan.findViewById<View>(R.id.cameraButton).performClick()
        val edit = AppRunner.next(scan) as EditPhotoActivity
        // The counter reading 1 of 1 shows that EditPhotoActivity has loaded exactly the one
        // captured page.
        AppRunner.waitFor { edit.findViewById<TextView>(R.id.counterTxt).text == "1 of 1" }
        return edit
    }

    /** Puts a photo in the phone's gallery and hands it back to the picker [from] opened. */
    private fun pickFromGallery(from: Activity, color: Int) {
        // Inserts an empty MediaStore row and writes a solid 300x150 PNG into it, so the URI
        // returned to the picker points at an image that can be decoded.
        val uri = AppRunner.app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())!!
        AppRunner.app.contentResolver.openOutputStream(uri)!!.use {
            Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Answers the picker intent that [from] started with RESULT_OK and the new row's URI.
        shadowOf(from).receiveResult(shadowOf(from).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** Hands [child]'s result to [parent], which started it for a result. */
    private fun returnResult(parent: Activity, child: Activity) =
        shadowOf(parent).receiveResult(shadowOf(parent).nextStartedActivityForResult.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

    /**
     * Null while the page has no image yet or its drawable is not a BitmapDrawable.
     */
    private fun View.image() = (findViewById<ImageView>(R.id.imageView).drawable as? BitmapDrawable)?.bitmap

    /** EditPhoto's page whose shown image satisfies [done], once there is one. */
    private fun shownPage(edit: EditPhotoActivity, done: (Bitmap) -> Boolean = { true }): View {
        // The ViewPager keeps neighbouring pages as children, so several may exist. The first
        // child whose image passes done is the one returned.
        var page: View? = null
        AppRunner.waitFor {
            // Each poll advances the main looper by 100 ms so that image loading and pager layout
            // can go on between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            page = edit.findViewById<ViewPager>(R.id.viewpager).children.find { it.image()?.let(done) == true }
            page != null
        }
        return page!!
    }

    /**
     * Samples one eighth in from each side at mid-height. On a page split into two halves, these
     * points fall well inside each half.
     */
    private fun Bitmap.centreLeft() = getPixel(width / 8, height / 2)
    private fun Bitmap.centreRight() = getPixel(width * 7 / 8, height / 2)

    @Test
    fun detectedPageIsCapturedIntoEditPhoto() {
        // The seen block runs after the frames are fed and before the shutter, while the scan
        // screen is still live.
        val edit = scanPage(AppRunner.guestStart()) { scan, camera ->
            assertTrue(shadowOf(camera).isPreviewing)
            // The single detected box is the light page's bounds in frame coordinates,
            // (160,120)-(480,360), before any rotation.
            assertEquals(listOf(Rect(160, 120, 480, 360)), scan.findViewById<GraphicOverlay>(R.id.camera_preview_graphic_overlay).boxes)
            scan.findViewById<View>(R.id.flashImg).performClick()
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
            // leftOptionImg on the scan screen toggles the grid lines that are checked next.
            scan.findViewById<View>(R.id.leftOptionImg).performClick()
            assertEquals(View.VISIBLE, scan.findViewById<View>(R.id.gridLineImg).visibility)
        }
        // the detected page, upright: 240x320 with the grey band on top
        val page = BitmapFactory.decodeFile(edit.intent.getStringExtra("data"))
        // The 320x240 page turned by 90° becomes 240x320. The frame's chroma bytes are all 128,
        // which is neutral, so pixels are grey at their luma: (120,10) lies in the band with luma
        // 120, giving 0xff787878, and (120,300) lies in the light part with luma 220, giving
        // 0xffdcdcdc.
        assertEquals(listOf(240, 320, 0xff787878.toInt(), 0xffdcdcdc.toInt()), listOf(page.width, page.height, page.getPixel(120, 10), page.getPixel(120, 300)))
        // The page shown in the pager keeps the 240/320 = 0.75 aspect ratio, within 0.01.
        assertEquals(0.75, shownPage(edit).image()!!.run { width.toDouble() / height }, 0.01)
    }

    @Test
    fun cropTurnsAndCutsThePageAndFiltersRecolourIt() {
        val edit = scanPage(AppRunner.guestStart())
        edit.findViewById<View>(R.id.cropTxt).performClick()
        val crop = AppRunner.next(edit) as CropActivity
        val cropView = crop.findViewById<CropImageView>(R.id.cropImageView)
        // getCroppedImage fails until the crop view has its image, so the test polls it before
        // rotating.
        AppRunner.waitFor { runCatching { cropView.getCroppedImage() }.isSuccess }
        crop.findViewById<View>(R.id.rotateRightImg).performClick()
        crop.findViewById<View>(R.id.ratioImg).performClick()
        // Idling the looper lets the ratio dialog show before its 1:1 option is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ratio1x1Txt).performClick()
        // the crop cannot be written (its folder is not one): the error is shown and the screen stays
        val folder = File(crop.getFileName()).parentFile!!
        // Moves the folder aside and puts a plain file at its path, so writing the crop there
        // fails.
        folder.renameTo(File(folder.path + ".away")); folder.writeText("")
        crop.findViewById<View>(R.id.doneTxt).performClick()
        AppRunner.waitFor { ShadowToast.getTextOfLatestToast() == crop.getString(R.string.api_error_msg) }
        assertFalse(crop.isFinishing)
        // The blocking file must be deleted before the folder is renamed back onto its path.
        folder.delete(); File(folder.path + ".away").renameTo(folder)
        crop.findViewById<View>(R.id.doneTxt).performClick()
        AppRunner.waitFor { crop.isFinishing }
        returnResult(edit, crop)
        // square, and the band that was on top is now on the right
        val cropped = shownPage(edit) { it.width == it.height }.image()!!
        // After a right turn the former top band sits on the right, so centre-left is the light
        // 220 grey and centre-right is the 120 band.
        assertEquals(listOf(0xffdcdcdc.toInt(), 0xff787878.toInt()), listOf(cropped.centreLeft(), cropped.centreRight()))

        edit.findViewById<View>(R.id.bwImg).performClick()
        // The black-and-white filter turns the light half pure white, while the band stays
        // non-white.
        shownPage(edit) { it.centreLeft() == Color.WHITE && it.centreRight() != Color.WHITE }

        edit.findViewById<View>(R.id.discardTxt).performClick()
        // Discarding needs the yes button in the confirmation dialog, after which
        // EditPhotoActivity finishes.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesBtn).performClick()
        assertTrue(edit.isFinishing)
    }

    @Test
    fun doneUploadsThePagesAsANamedPdf() {
        val main = AppRunner.guestStart()
        val edit = scanPage(main)
        // Each round opens a second ScanCameraActivity from leftOptionImg and adds a gallery page.
        // After round i the counter reads i+2 of i+2, so it reads 2 of 2 after red and 4 of 4
        // after green.
        for ((i, color) in listOf(Color.RED, Color.BLUE, Color.GREEN).withIndex()) {
            edit.findViewById<View>(R.id.leftOptionImg).performClick()
            val add = AppRunner.next(edit) as ScanCameraActivity
            add.findViewById<View>(R.id.galleryImg).performClick()
            pickFromGallery(add, color)
            assertTrue(add.isFinishing)
            returnResult(edit, add)
            AppRunner.waitFor { edit.findViewById<TextView>(R.id.counterTxt).text == "${i + 2} of ${i + 2}" }
        }
        // Closing the green page removes it, which leaves 3 of 3. The second of idle afterwards
        // lets the removal settle.
        shownPage(edit) { it.centreLeft() == Color.GREEN }.findViewById<View>(R.id.closeImg).performClick()
        assertEquals("3 of 3", edit.findViewById<TextView>(R.id.counterTxt).text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        edit.findViewById<View>(R.id.doneTxt).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Counts EditText views by walking the dialog's view tree recursively.
        fun fields(v: View): Int = if (v is ViewGroup) (0 until v.childCount).sumOf { fields(v.getChildAt(it)) } else if (v is EditText) 1 else 0
        assertEquals("the name dialog has one field", 1, fields(dialog.window!!.decorView))
        // OK with an empty name is refused, and the dialog stays showing.
        dialog.findViewById<View>(R.id.btnOk).performClick()
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.edtFileName).setText("My Scan")
        // the upload fails: the error is shown and the pages stay for another Done
        StubServer.nextReply["upload_documents"] = 502 to "Bad Gateway"
        dialog.findViewById<View>(R.id.btnOk).performClick()
        AppRunner.waitFor { ShadowToast.getTextOfLatestToast() == edit.getString(R.string.api_error_msg) }
        // After the failure, edit is still open and no progress dialog is left showing.
        assertFalse(edit.isFinishing || ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing })
        edit.findViewById<View>(R.id.doneTxt).performClick()
        ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.edtFileName).setText("My Scan")
            findViewById<View>(R.id.btnOk).performClick()
        }
        AppRunner.waitFor { edit.isFinishing }
        val newDoc = AppRunner.next(edit) as NewDocumentActivity
        // The name typed as My Scan comes back as MyScan, without the space.
        assertEquals("MyScan", newDoc.findViewById<TextView>(R.id.headerTxt).text)
        // the pages in their order: the scanned page, red, blue
        val colours = newDoc.intent.getStringArrayExtra("pathList")!!.map { BitmapFactory.decodeFile(it).run { getPixel(width / 2, height / 2) } }
        // Centre pixels: the scanned page's light 220 grey (0xffdcdcdc), then red and blue. Green
        // is gone because its page was closed.
        assertEquals(listOf(0xffdcdcdc.toInt(), Color.RED, Color.BLUE), colours)

        val prefs = PreferenceHelper.customPrefs(main)
        // Lists the user's documents using the token and user id stored in prefs. single() also
        // checks that exactly one document exists.
        val listed = APIManager.getAPIService().getDocuments(prefs.getString("auth_token", "")!!, prefs.getInt("pk_user_id", 0), "")
            .execute().body()!!.data.single()
        assertEquals(listOf("MyScan", 3), listOf(listed.name, listed.pages))
        // Downloads the stored PDF and checks that it holds the three remaining pages.
        assertEquals(3, PDDocument.load(URL(listed.documentPath).readBytes()).numberOfPages)
        // the document handed on has the first page as its thumbnail, kept under the document's id
        val thumb = (newDoc.intent.getSerializableExtra("data") as GetDocumentData).thumb!!
        assertEquals("Document_${listed.pkDocumentId}.png", File(thumb).name)
        assertEquals(0xffdcdcdc.toInt(), BitmapFactory.decodeFile(thumb).run { getPixel(width / 2, height / 2) })

        // an image put on the document goes through the free crop first
        newDoc.findViewById<View>(R.id.imageLL).performClick()
        // imageLL opens a picker, which gets a green gallery photo, and that leads to
        // Crop2Activity.
        pickFromGallery(newDoc, Color.GREEN)
        val crop2 = AppRunner.next(newDoc) as Crop2Activity
        // Confirming the crop finishes Crop2Activity with RESULT_OK and the cropped file's path in
        // the data extra.
        crop2.findViewById<View>(R.id.leftOptionTxt).performClick()
        AppRunner.waitFor { crop2.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(crop2).resultCode)
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(shadowOf(crop2).resultIntent.getStringExtra("data")).getPixel(0, 0))

        // a second scan may not take the name again (case ignored)
        scanPage(main).findViewById<View>(R.id.doneTxt).performClick()
        val second = ShadowDialog.getLatestDialog()
        second.findViewById<EditText>(R.id.edtFileName).setText("myscan")
        // myscan differs from the existing MyScan only in case, and OK is made unclickable for it.
        assertFalse(second.findViewById<View>(R.id.btnOk).isClickable)
    }
}
