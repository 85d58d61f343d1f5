/*
 * Drives NewDocumentActivity through placing a signature, initials, a stamp, a check box, text, a
 * date and an image, then checks the PDF it saves. Each test starts with openSigner, which uploads
 * a two-page A6 PDF as a guest and opens it through DocumentListActivity's Sign option. pick plays
 * each screen the signer starts and hands that screen's result back by hand. save drives Done's
 * sheet and name dialog, then reads the server's only document. assertPlaced renders the stored
 * PDF with PDFBox and requires the item's ink in page 1's middle and not in page 2's.
 */
package com.prilaria.sign.jobs

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.NumberPicker
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lowagie.text.Document
import com.lowagie.text.PageSize
import com.lowagie.text.Paragraph
import com.lowagie.text.pdf.PdfWriter
import com.prilaria.sign.AppRunner
import com.prilaria.sign.RealMediaBitmap
import com.prilaria.sign.R
import com.prilaria.sign.activity.DocumentListActivity
import com.prilaria.sign.activity.MainActivity
import com.prilaria.sign.activity.NewDocumentActivity
import com.prilaria.sign.adapter.HomeDocumentAdapter
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.dbhelper.MyDataBase
import com.prilaria.sign.bottomSheets.UploadDocumentBottomSheet
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.stubserver.StubServer
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.dateFormate
import com.prilaria.sign.utils.getFileName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.math.abs

/** Signing a document: items placed on its pages in NewDocumentActivity, then saved as a new PDF. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [RealMediaBitmap::class])
class SigningJobsTest {
    private val app get() = AppRunner.app
    private val prefs get() = PreferenceHelper.customPrefs(app)
    /**
     * Set by openSigner to the server's record of the uploaded PDF. Reading it before openSigner
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var doc: GetDocumentData

    @Before
    fun mediaStore() {
        // Runs before every test; pickPhoto inserts into this media store.
        AppRunner.mediaStore()
    }

    /** A guest's two-page PDF uploaded to the server, opened from its page list with Sign. */
    private fun openSigner(): NewDocumentActivity {
        // Starting as a guest fills auth_token and pk_user_id in prefs. The Main screen itself is
        // not needed, so it is finished at once.
        AppRunner.guestStart().finish()
        val pdf = File(app.cacheDir, "contract.pdf")
        // One paragraph per page with newPage between them gives exactly the two pages that the
        // pathsList wait and assertPlaced expect.
        Document(PageSize.A6).apply {
            PdfWriter.getInstance(this, FileOutputStream(pdf)); open(); add(Paragraph("Contract")); newPage(); add(Paragraph("Page 2")); close()
        }
        fun text(s: String) = RequestBody.create(MediaType.parse("text/plain"), s)
        // Uploaded straight through the API, so the document exists on the server before any
        // screen opens.
        doc = APIManager.getAPIService().uploadDocuments(prefs.getString("auth_token", "")!!, prefs.getInt("pk_user_id", 0),
            text("Contract"), 1, text("1700000000"), 2, 0, text(UUID.randomUUID().toString()), "0.1", text("1"), text(""), 1,
            MultipartBody.Part.createFormData("file", "contract.pdf", RequestBody.create(MediaType.parse("application/pdf"), pdf))
        ).execute().body()!!.dataDict
        // as Home's row passes it
        val list = AppRunner.start(Intent(app, DocumentListActivity::class.java).putExtra("data", doc)) as DocumentListActivity
        // The list holds one path per page, so a size of 2 means both pages are ready before Sign
        // is pressed.
        AppRunner.waitFor { list.myAdapter.pathsList.size == 2 }
        // leftOptionTxt is Sign here; the last test expects it to be blank on a signed document.
        list.click(R.id.leftOptionTxt)
        return AppRunner.next(list) as NewDocumentActivity
    }

    /** Opens the screen [from] started, lets [use] work it, and gives its answer back to [from]. */
    private fun pick(from: Activity, use: (Activity) -> Unit): Activity {
        // The most recent activity from started. If none was started, next gives null and !!
        // throws.
        val picker = AppRunner.next(from)!!
        use(picker)
        // The wait holds until the picker finishes, so use has to do something that finishes it.
        AppRunner.waitFor { picker.isFinishing }
        // The picker's result code and intent are delivered to from as the reply to the picker's
        // own intent.
        shadowOf(from).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Returned so that callers can read its result intent afterwards.
        return picker
    }

    /** The gallery answers a pick with a photo: a red square on white. */
    private fun pickPhoto(from: Activity) {
        // A 200x200 white image with a red square from (40,40) to (160,160). The white border lets
        // crops and checks tell the photo from the square.
        val photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE); Canvas(this).drawRect(40f, 40f, 160f, 160f, android.graphics.Paint().apply { color = Color.RED })
        }
        // Inserted with no columns; only the URI is used.
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())!!
        app.contentResolver.openOutputStream(uri)!!.use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // This must be the gallery pick that from has just started. Its OK result carries the
        // photo URI, so no picker activity is driven.
        val request = shadowOf(from).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, request.action)
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Sends all points as one gesture in the view's own pixels: DOWN first, UP last, MOVE in
     * between. With a single point, index 0 matches DOWN first in the when, so no UP is sent.
     */
    private fun touch(view: View, vararg points: Pair<Float, Float>) = points.forEachIndexed { i, (x, y) ->
        val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    /** A stroke on DrawSignActivity in the ink of swatch [ink], then its Done. */
    private fun draw(sign: Activity, ink: Int) {
        // ink is a swatch view id; it is clicked before the stroke so the stroke takes its colour.
        sign.click(ink)
        // Points are absolute pixels, so the pad needs more than 600 pixels of width. w360dp at
        // xhdpi gives 720.
        touch(sign.findViewById(R.id.signatureView), 100f to 100f, 300f to 250f, 500f to 100f, 600f to 300f)
        sign.click(R.id.leftOptionTxt)
    }

    /** Turns a wheel [steps] items down. */
    private fun spin(activity: Activity, wheel: Int, steps: Int) =
        touch(activity.findViewById(wheel), 0f to 1000f, 0f to 1000f - steps * 64f, 0f to 1000f - steps * 64f)

    /** Done, Yes or No on the sheet, then Submit with [name] (the offered one when null); the server's record. */
    private fun save(signer: NewDocumentActivity, confirm: Boolean = false, name: String? = null): GetDocumentData {
        // The signer finishes once the save has gone through, and the wait requires that.
        submit(signer, confirm, name)
        AppRunner.waitFor { signer.isFinishing }
        // single() needs exactly one document on the server after the save, and the one openSigner
        // uploaded counts toward it.
        return APIManager.getAPIService().getDocuments(prefs.getString("auth_token", "")!!, prefs.getInt("pk_user_id", 0), "")
            .execute().body()!!.data.single()
    }

    private fun submit(signer: NewDocumentActivity, confirm: Boolean, name: String?) {
        // leftOptionTxt is Done. The sheet is a fragment, so the wait needs its view to exist
        // before its buttons can be clicked.
        signer.click(R.id.leftOptionTxt)
        AppRunner.waitFor { signer.supportFragmentManager.fragments.any { it is UploadDocumentBottomSheet && it.view != null } }
        val sheet = signer.supportFragmentManager.fragments.first { it is UploadDocumentBottomSheet }
        // Yes or No decides the saved type: the tests expect "3" and Draft after No, and "2" and
        // Signed after Yes.
        sheet.requireView().findViewById<View>(if (confirm) R.id.yesTxt else R.id.noTxt).performClick()
        // The name dialog opened by either button is the latest dialog.
        val dialog = ShadowDialog.getLatestDialog()
        // With a name given, a blank Submit is tried first, and the dialog has to stay open.
        if (name != null) {
            dialog.findViewById<EditText>(R.id.nameEditTxt).setText("")
            dialog.findViewById<View>(R.id.submitTxt).performClick()
            assertTrue("an empty name is refused", dialog.isShowing)
            dialog.findViewById<EditText>(R.id.nameEditTxt).setText(name)
        }
        // With name null, the name the dialog offers is submitted unchanged.
        dialog.findViewById<View>(R.id.submitTxt).performClick()
    }

    /** The PDF stored on the phone for the server's [saved] record. */
    private fun localPdf(saved: GetDocumentData) = File(app.getFileName(fileName = "Document_" + saved.documentPath.substringAfterLast('/')))

    /** Whether the middle of [page], where items are placed, has pixels of colour [ink]. */
    private fun inked(page: Bitmap, ink: Int) = (page.height / 4 until page.height * 3 / 4 step 2).any { y ->
        (page.width / 4 until page.width * 3 / 4 step 2).any { x ->
            val c = page.getPixel(x, y)
            // Sums the absolute differences of red, green and blue, and accepts a pixel when the
            // sum is under 40. Against red (255,0,0), the pixel (240,5,5) scores 25 and matches,
            // while (200,10,10) scores 75 and does not. Only every second pixel of the middle half
            // is sampled.
            abs(Color.red(c) - Color.red(ink)) + abs(Color.green(c) - Color.green(ink)) + abs(Color.blue(c) - Color.blue(ink)) < 40
        }
    }

    /** The saved PDF keeps both pages; the first has [ink] in its middle, the second is untouched. */
    private fun assertPlaced(saved: GetDocumentData, ink: Int) {
        // All pages are rendered inside use, so the PDF is closed before the checks run.
        val pages = PDDocument.load(localPdf(saved)).use { d -> List(d.numberOfPages) { PDFRenderer(d).renderImage(it) } }
        // The save must keep both pages of the source.
        assertEquals(2, pages.size)
        assertTrue(inked(pages[0], ink))
        // The ink must appear in page 1's middle only, not in page 2's.
        assertTrue(!inked(pages[1], ink))
    }

    /**
     * Resolves a colour resource to the ARGB int that inked compares against.
     */
    private fun color(id: Int) = ContextCompat.getColor(app, id)

    /** The document type Room keeps for [saved] (Room refuses the main thread). */
    private fun roomType(saved: GetDocumentData) = Executors.newSingleThreadExecutor()
        .submit<String> { MyDataBase.getInstance(app).getDocumentDao().getDocumentFromId(saved.pkDocumentId)!!.documentType }.get()

    /** The label of Home's first row. */
    private fun status(main: Activity) = main.findViewById<RecyclerView>(R.id.recyclerView).run {
        // The holder for position 0 is null until the row is bound, so the wait comes first.
        AppRunner.waitFor { findViewHolderForAdapterPosition(0) != null }
        findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.statusTxt).text.toString()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Used on picker lists and on Home alike; the row must be bound before it is clicked.
     */
    private fun tapFirstRow(list: Activity) = list.findViewById<RecyclerView>(R.id.recyclerView).run {
        AppRunner.waitFor { findViewHolderForAdapterPosition(0) != null }
        findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    @Test
    fun signatureDrawnAnewThenPickedFromTheSavedOnes() {
        val signer = openSigner()
        // signLL opens a choice dialog; drawTxt leads to the drawing screen, which is drawn with
        // the second swatch.
        signer.click(R.id.signLL)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.drawTxt).performClick()
        pick(signer) { draw(it, R.id.colorImg2) }
        // The second time, the signature comes from the saved ones, and row 0 is picked.
        signer.click(R.id.signLL)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.fromGalleryTxt).performClick()
        pick(signer) { tapFirstRow(it) }
        val saved = save(signer)
        // Both placed signatures are expected in aquamarine_sign.
        assertPlaced(saved, color(R.color.aquamarine_sign))
        // No on Done's sheet: a draft on the server, in Room and on Home; its signature type stays
        assertEquals(listOf(1, "3", "3"), listOf(saved.documentSignatureType, saved.documentType, roomType(saved)))
        // AppRunner.launch opens Home, whose first row is this document.
        assertEquals("Draft", status(AppRunner.launch()))
    }

    @Test
    fun initialsMadeInSelectInitial() {
        val signer = openSigner()
        signer.click(R.id.initialLL)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.fromGalleryTxt).performClick()
        // Initials are made inside the select screen: its addTxt opens the drawing screen, played
        // as a pick nested inside the outer one.
        pick(signer) { select ->
            select.click(R.id.addTxt)
            pick(select) { draw(it, R.id.colorImg3) }
        }
        assertPlaced(save(signer), color(R.color.orange_sign))
    }

    @Test
    fun stampMadeFromAPhotoInSelectStamp() {
        val signer = openSigner()
        signer.click(R.id.stampLL)
        // Three nested screens: select, then create after the gallery answers, whose crop screen
        // is confirmed before create's own Done.
        pick(signer) { select ->
            select.click(R.id.addTxt)
            // Answers select's gallery request before the create screen is taken.
            pickPhoto(select)
            pick(select) { create ->
                pick(create) { it.click(R.id.leftOptionTxt) }
                create.click(R.id.leftOptionTxt)
            }
        }
        assertPlaced(save(signer), Color.RED)
    }

    @Test
    fun checkBoxInTheChosenInk() {
        val signer = openSigner()
        signer.click(R.id.checkboxLL)
        // colorImg4 sets the ink, and checkImg2 has to finish the picker for pick to return.
        pick(signer) {
            it.click(R.id.colorImg4)
            it.click(R.id.checkImg2)
        }
        // the upload fails: the error is shown and the screen is usable again
        StubServer.nextReply["upload_documents"] = 502 to "Bad Gateway"
        // submit without save's wait, since the failed upload leaves the signer open.
        submit(signer, false, null)
        AppRunner.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.api_error_msg) }
        // No ProgressDialog may still be showing after the failure.
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })
        // A second save, with the normal reply, succeeds after the failed one.
        assertPlaced(save(signer), color(R.color.gray_sign))
    }

    @Test
    fun textWithItsFormat() {
        val signer = openSigner()
        signer.click(R.id.textLL)
        val picker = pick(signer) {
            it.findViewById<EditText>(R.id.textView).setText("Agreed")
            it.click(R.id.colorImg3)
            // One step on the type wheel, 40 on font size and 3 on spacing; the assertions below
            // expect Bold and 0.3.
            spin(it, R.id.textTypeWeel, 1)
            spin(it, R.id.fontSizeWeel, 40)
            spin(it, R.id.characterSpacingWeel, 3)
            // Tab 1 of the underline tabs gives text_flag 1.
            it.findViewById<TabLayout>(R.id.underLineTablayout).getTabAt(1)!!.select()
            it.click(R.id.leftOptionTxt)
        }
        val result = shadowOf(picker).resultIntent
        assertEquals("Bold", result.getStringExtra("text_format"))
        assertEquals(0.3f, result.getFloatExtra("character_spacing", 0f))
        assertEquals(1, result.getIntExtra("text_flag", 0))
        assertPlaced(save(signer), color(R.color.orange_sign))
    }

    @Test
    fun dateInTheChosenFormat() {
        val signer = openSigner()
        signer.click(R.id.dateLL)
        val picker = pick(signer) {
            // Two steps down on the format wheel move off the saved default, which the date_format
            // assertion checks.
            spin(it, R.id.dateFormatWeel, 2)
            // a later year on the picker's year spinner keeps the chosen format
            val year = (it.findViewById<View>(R.id.datePickerContainer) as android.view.ViewGroup).let { c ->
                ((c.getChildAt(c.childCount - 1) as android.view.ViewGroup).getChildAt(2) as NumberPicker)
            }
            // The year picker is the third child of the container's last child. Setting value does
            // not notify a NumberPicker's listener, so it is called by hand.
            year.value = 2030
            shadowOf(year).onValueChangeListener.onValueChange(year, 2000, 2030)
            spin(it, R.id.fontSizeWeel, 40)
            it.click(R.id.colorImg4)
            it.click(R.id.leftOptionTxt)
        }
        // Today's month and day in 2030, formatted with the returned pattern, must equal the
        // returned text.
        val date = Calendar.getInstance().apply { set(Calendar.YEAR, 2030) }.time
        val format = shadowOf(picker).resultIntent.getStringExtra("date_format")
        // dateFormate[0] is the default when no date_format is saved.
        assertNotEquals(prefs.getString("date_format", dateFormate[0]), format)
        assertEquals(SimpleDateFormat(format).format(date), shadowOf(picker).resultIntent.getStringExtra("text"))
        assertPlaced(save(signer), color(R.color.gray_sign))
    }

    @Test
    fun imagePickedAndCropped() {
        val signer = openSigner()
        signer.click(R.id.imageLL)
        // Answers the image pick directly, then confirms the crop screen that follows.
        pickPhoto(signer)
        pick(signer) { it.click(R.id.leftOptionTxt) }
        assertPlaced(save(signer), Color.RED)
    }

    @Test
    fun doneUploadsTheSignedPdfAndHomeShowsItsNewPages() {
        val signer = openSigner()
        signer.click(R.id.checkboxLL)
        // No swatch is clicked, so the check mark keeps the ink assertPlaced expects, black_sign.
        pick(signer) { it.click(R.id.checkImg1) }
        // Yes on the sheet, with a name that also goes through the blank-name refusal.
        val saved = save(signer, confirm = true, name = "Signed contract")
        // Yes on Done's sheet: the document is signed; its signature type stays
        assertEquals(listOf("Signed contract", 1, "2", 2, doc.pkDocumentId, "2"),
            listOf(saved.name, saved.documentSignatureType, saved.documentType, saved.pages, saved.pkDocumentId, roomType(saved)))
        // the server's copy is the PDF stored on the phone
        assertTrue(URL(saved.documentPath).readBytes().contentEquals(localPdf(saved).readBytes()))
        assertPlaced(saved, color(R.color.black_sign))

        // Home after the save; its first row shows the status.
        val main = AppRunner.launch() as MainActivity
        assertEquals("Signed", status(main))
        // filterTxt opens a filter screen where signTxt and leftOptionTxt are clicked. The list
        // must then hold just this document.
        main.click(R.id.filterTxt)
        pick(main) { it.click(R.id.signTxt); it.click(R.id.leftOptionTxt) }
        assertEquals(listOf("Signed contract"), (main.findViewById<RecyclerView>(R.id.recyclerView).adapter as HomeDocumentAdapter).documents.map { it.name })
        tapFirstRow(main)
        // Tapping the row opens DocumentListActivity with the saved record.
        val list = AppRunner.next(main) as DocumentListActivity
        assertEquals("Signed contract", list.mGetDocumentData.name)
        assertEquals("no Sign on a signed document", "", list.findViewById<TextView>(R.id.leftOptionTxt).text.toString())
        AppRunner.waitFor { list.myAdapter.pathsList.size == 2 }
        // The page images on the phone come from the signed PDF, so page 1 shows the check mark's
        // ink.
        assertTrue(inked(BitmapFactory.decodeFile(list.myAdapter.pathsList[0]), color(R.color.black_sign)))
    }
}
