/*
 * Shows a document as one swipeable page per entry in the "pathList" extra and lets the user place
 * signatures, initials, stamps, checkboxes, text, dates and images as stickers on the page
 * currently shown. Each toolbar button opens a picker activity. Its result comes back through
 * onActivityResult and becomes a sticker on the current page's NewDocuPageFragment. Saving runs in
 * a fixed order: storage permission, the bottom sheet that picks the document type, the name
 * dialog, then uploadAsync. uploadAsync renders every page's StickerView to a cached image and
 * hands the images to UploadDcoumentAsync. A second path, doAsync, builds a PDF from the same
 * renders and posts it through Retrofit in uploadDocumnet, which then stores the result through
 * the view model. pagerAdapter, docName and the shared progress dialog are the state these paths
 * have in common.
 */
package com.prilaria.sign.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.Layout
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.Window
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toDrawable

import com.prilaria.sign.R
import com.prilaria.sign.activity.settings.DrawSignActivity
import com.prilaria.sign.activity.settings.SelectSignatureActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.apiHelper.SecurityUtils
import com.prilaria.sign.bottomSheets.UploadDocumentBottomSheet
import com.prilaria.sign.fragments.NewDocuPageFragment
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.models.getDocumentModel.UploadDocumentModel
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper.get
import com.prilaria.sign.utils.RunTimePermission
import com.prilaria.sign.utils.UploadDcoumentAsync
import com.prilaria.sign.utils.ViewPagerAdapter
import com.prilaria.sign.utils.getFileName
import com.prilaria.sign.utils.getImagePathFromUri
import com.prilaria.sign.utils.hideKeyboard
import com.prilaria.sign.utils.inkColors
import com.prilaria.sign.utils.fontTtf
import com.prilaria.sign.utils.typeFace
import com.prilaria.sign.utils.textTypes
import com.prilaria.sign.utils.alignment
import com.prilaria.sign.utils.textFlags
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.saveCacheImage
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.prilaria.sign.viewmodels.NewDocumentViewModel
import com.lowagie.text.Document
import com.lowagie.text.Image
import com.lowagie.text.pdf.PdfWriter
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextSticker

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_new_document.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Required permissions:
 *      android.permission.READ_EXTERNAL_STORAGE
 *      android.permission.WRITE_EXTERNAL_STORAGE
 */
class NewDocumentActivity : BaseActivity() {
    /**
     * Used as the log tag and also as the fragment tag when the upload bottom sheet is shown.
     */
    val TAG = javaClass.simpleName

    /**
     * Holds the page fragments. Sticker placement and both export tasks fetch fragments from it by
     * index, so its count is the page count everywhere.
     */
    private val pagerAdapter by lazy { ViewPagerAdapter(supportFragmentManager) }
    private val mViewModel by lazy {
        NewDocumentViewModel(application)
    }

    /**
     * The cast throws if the "data" extra is missing or has another type. It is first read in
     * onCreate, and later supplies the id, signature type and date for the upload.
     */
    private val mGetDocumentData by lazy { intent.getSerializableExtra("data") as GetDocumentData }
    /**
     * The !! throws when "pathList" is absent. Only the list's size is used here: each entry
     * yields one page fragment, which receives its index.
     */
    val pathsList by lazy { intent.getStringArrayExtra("pathList")!!.toList() }

    /**
     * Set from the document data before anything else reads it. It serves as the toolbar title,
     * the PDF file name, the upload name and the name dialog's prefill. Editing the name in the
     * dialog does not change this field.
     */
    private var docName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_document)

        docName = mGetDocumentData.name

        backImg.setOnClickListener { onBackPressed() }
        leftOptionTxt.setOnClickListener {
            // Both storage permissions must be granted before the save flow starts.
            // permissionDenied is empty, so a refusal leaves the screen as it is.
            runtimePermission.requestPermission(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                object : RunTimePermission.RunTimePermissionListener {
                    override fun permissionGranted() {
                        UploadDocumentBottomSheet(object : UploadDocumentBottomSheet.OnCallBack {
                            // Confirming maps to document type 2 (Signed), declining to 3 (Draft).
                            // The value travels through showAddNameDialog and uploadPdf into
                            // UploadDcoumentAsync as its documentType.
                            override fun onConfrmClick(isConfirm: Boolean) {
                                if (isConfirm)
                                    showAddNameDialog(2)
                                else showAddNameDialog(3)
                            }
                        }).apply {
                            show(supportFragmentManager, TAG)
                        }
                    }

                    override fun permissionDenied() {
                    }
                }
            )
        }
        toolbar.header = docName

        // The progress dialog is shown and hidden in the same synchronous block, around adding the
        // fragments.
        showProgressDialog(this)
        pathsList.forEachIndexed { index, _ ->
            pagerAdapter.addFragment(NewDocuPageFragment.newInstance(index))
        }
        viewpager.adapter = pagerAdapter
        dotsIndicator.setupWithViewPager(viewpager)
        // Keeping every page within the offscreen limit keeps each fragment's view alive. Both
        // export tasks read view!! on every page, and that would throw for a page whose view had
        // been destroyed.
        viewpager.offscreenPageLimit = pagerAdapter.count
        hideProgressDialog()

        // Both choices return under request code 101, so a drawn or a selected signature arrives
        // the same way, as a file path under "data".
        signLL.setOnClickListener {
            val dialog = Dialog(this)
            dialog.apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setCancelable(true)
                setContentView(R.layout.add_sign_dialog_layout)
                val drawTxt = findViewById<TextView>(R.id.drawTxt)
                val fromGalleryTxt = findViewById<TextView>(R.id.fromGalleryTxt)
                fromGalleryTxt.text = getString(R.string.select_signature)
                drawTxt.text = getString(R.string.draw_signautre)

                drawTxt.setOnClickListener {
                    val intent = Intent(this@NewDocumentActivity, DrawSignActivity::class.java)
                    intent.putExtra("header", getString(R.string.draw_your_signature))
                    intent.putExtra("type", "signatur_list")
                    intent.putExtra("isUpload", true)
                    startActivityForResult(intent, 101)
                    dismiss()
                }
                fromGalleryTxt.setOnClickListener {
                    startActivityForResult(Intent(this@NewDocumentActivity, SelectSignatureActivity::class.java), 101)
                    dismiss()
                }
                show()
            }
        }

        // Mirrors the signature dialog, with the same layout and request code 101. Only the
        // labels, the header, the "type" extra and the selection activity differ.
        initialLL.setOnClickListener {
            val dialog = Dialog(this)
            dialog.apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setCancelable(true)
                setContentView(R.layout.add_sign_dialog_layout)
                val drawTxt = findViewById<TextView>(R.id.drawTxt)
                val fromGalleryTxt = findViewById<TextView>(R.id.fromGalleryTxt)
                fromGalleryTxt.text = getString(R.string.select_initial)
                drawTxt.text = getString(R.string.draw_initials)

                drawTxt.setOnClickListener {
                    val intent = Intent(this@NewDocumentActivity, DrawSignActivity::class.java)
                    intent.putExtra("header", getString(R.string.draw_your_initials))
                    intent.putExtra("type", "initials_list")
                    intent.putExtra("isUpload", true)
                    startActivityForResult(intent, 101)
                    dismiss()
                }
                fromGalleryTxt.setOnClickListener {
                    startActivityForResult(Intent(this@NewDocumentActivity, SelectInitialActivity::class.java), 101)
                    dismiss()
                }
                show()
            }
        }
        // Stamp, checkbox, text and date pickers each use their own request code (102 to 105),
        // because onActivityResult decodes each result differently.
        stampLL.setOnClickListener {
            startActivityForResult(Intent(this, SelectStampActivity::class.java), 102)
        }

        checkboxLL.setOnClickListener {
            startActivityForResult(Intent(this, SelectCheckBoxActivity::class.java), 103)
        }
        textLL.setOnClickListener {
            startActivityForResult(Intent(this, SelectTextActivity::class.java), 104)
        }

        dateLL.setOnClickListener {
            startActivityForResult(Intent(this, SelectDateActivity::class.java), 105)
        }
        // Only JPEG and PNG are offered. The picked image is not placed directly: code 2204 sends
        // it through Crop2Activity under code 101, so the cropped file comes back like a
        // signature.
        imageLL.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK).apply {
                type = "image/*"
                putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))
            }
            startActivityForResult(intent, 2204)
        }

    }

    /**
     * Anchors the snackbar on the horizontal tool strip.
     */
    override fun showPushMesage(message: String) {
        val view = findViewById<HorizontalScrollView>(R.id.horiScroll)
        showSnakbar(view, message)
    }

    /**
     * Only RESULT_OK results are handled, and each branch asserts that data is present. Every
     * branch ends by adding exactly one sticker to the page shown at that moment, except 2204,
     * which first opens the cropper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    JLog.e(TAG, "sign retun")
                    JLog.e(TAG, "sign ${data!!.getStringExtra("data")}")
                    val path = data.getStringExtra("data")!!
                    addStickerCurrentPage(getDrawableFromFile(path))
                }
                // A stamp comes back either as a file path under "imagepath" or as a drawable
                // resource id under "resource".
                102 -> {
                    if (data!!.hasExtra("imagepath")) {
                        val path = data.getStringExtra("imagepath")!!
                        addStickerCurrentPage(getDrawableFromFile(path))
                    } else
                        addStickerCurrentPage(getDrawable(data.getIntExtra("resource", 0))!!)
                }
                103 -> {
                    // The int extra is a drawable resource id, with the black checkbox as the
                    // default. getBitmap turns bitmap or vector resources into a Bitmap, which is
                    // then wrapped for the sticker.
                    val bitmap = getBitmap(this, data!!.getIntExtra("data", R.drawable.ic_checkbox_black_1))
                    addStickerCurrentPage(bitmap.toDrawable(resources))
                }
                104 -> addTextStickerCurrentPage(data!!)
                105 -> addDateStickerCurrentPage(data!!)
                // Example chain: the gallery returns a content Uri, getImagePathFromUri turns it
                // into a file path, Crop2Activity returns under 101, and that branch loads the
                // path as a drawable sticker.
                2204 -> {
                    val imagepath = getImagePathFromUri(this, data!!.data)
                    startActivityForResult(Intent(this, Crop2Activity::class.java).putExtra("data", imagepath), 101)
                }
            }
        }
        // super is called for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * getItem returns the fragment the adapter stored for the current index. The cast assumes
     * every page is a NewDocuPageFragment.
     */
    private fun addStickerCurrentPage(drawable: Drawable) {
        val fragment = pagerAdapter.getItem(viewpager.currentItem)
        (fragment as NewDocuPageFragment).addSticker(DrawableSticker(drawable))
    }

    /**
     * Reads the same extras as a text sticker but fixes the alignment to center and the line
     * spacing to zero, and applies no letter spacing or flags. For example, a missing "font_size"
     * gives 8, so maxTextSize is 8f.
     */
    private fun addDateStickerCurrentPage(data: Intent) {
        val sticker = TextSticker(applicationContext)
        sticker.setText(data.getStringExtra("text"))
        sticker.setTextColor(ContextCompat.getColor(this, inkColors[data.getIntExtra("ink_color", 0).nullSafe()]))
        sticker.maxTextSize = data.getIntExtra("font_size", 8).nullSafe(8).toFloat()
        val font = ResourcesCompat.getFont(this, fontTtf[data.getIntExtra("font_typeface", 0).nullSafe()])
        // "text_format" must equal one of the textTypes entries. Its position there selects the
        // matching style in typeFace.
        sticker.setTypeface(Typeface.create(font, typeFace[textTypes.indexOf(data.extras!!.getString("text_format", textTypes[0]))]))
        sticker.textAlign = Layout.Alignment.ALIGN_CENTER
        sticker.setLineSpacing(0F, 1F)
        sticker.resizeText()

        val fragment = pagerAdapter.getItem(viewpager.currentItem)
        (fragment as NewDocuPageFragment).addSticker(sticker)
    }

    /**
     * The ink colour, font, alignment and flag extras are indices into the shared inkColors,
     * fontTtf, alignment and textFlags arrays, so they must stay inside those arrays' bounds.
     */
    private fun addTextStickerCurrentPage(data: Intent) {
        val sticker = TextSticker(applicationContext)
        sticker.setText(data.getStringExtra("text"))
        sticker.setTextColor(ContextCompat.getColor(this, inkColors[data.getIntExtra("ink_color", 0).nullSafe()]))
        sticker.maxTextSize = data.getIntExtra("font_size", 8).nullSafe(8).toFloat()
        val font = ResourcesCompat.getFont(this, fontTtf[data.getIntExtra("font_typeface", 0).nullSafe()])
        sticker.setTypeface(Typeface.create(font, typeFace[textTypes.indexOf(data.extras!!.getString("text_format", textTypes[0]))]))
        sticker.textAlign = alignment[data.getIntExtra("alignment", 0)]
        // The first argument is extra spacing added to each line and the second a multiplier. With
        // a multiplier of 1, "line_spacing" 4 adds 4 to the normal line height.
        sticker.setLineSpacing(data.getIntExtra("line_spacing", 0).nullSafe().toFloat(), 1F)
        sticker.setLetterSpacing(data.getFloatExtra("character_spacing", 0F).nullSafe())
        sticker.setFlags(textFlags[data.getIntExtra("text_flag", 0).nullSafe()])
        // resizeText is called after every style setting so the sticker's text is laid out with
        // the final font, size and spacing.
        sticker.resizeText()

        val fragment = pagerAdapter.getItem(viewpager.currentItem)
        (fragment as NewDocuPageFragment).addSticker(sticker)
    }

    /**
     * Decodes the image file at the given path into a drawable tied to this activity's resources.
     */
    private fun getDrawableFromFile(filePath: String): Drawable {
        return BitmapDrawable(resources, filePath)
    }

    /**
     * Works on a mutable copy, so the source bitmap is left unchanged. LightingColorFilter
     * multiplies each channel by the matching channel of color, then adds 1. For example,
     * 0xFFFF0000 keeps red and drops green and blue to almost zero.
     */
    private fun changeBitmapColor(sourceBitmap: Bitmap, color: Int): Bitmap {
        val resultBitmap = sourceBitmap.copy(sourceBitmap.config, true)
        val paint = Paint()
        val filter: ColorFilter = LightingColorFilter(color, 1)
        paint.colorFilter = filter
        val canvas = Canvas(resultBitmap)
        canvas.drawBitmap(resultBitmap, 0F, 0F, paint)

        return resultBitmap
    }

    /**
     * Rasterizes the vector at its intrinsic size into an ARGB_8888 bitmap. A vector without a
     * positive intrinsic width and height would make createBitmap throw.
     */
    private fun getBitmap(vectorDrawable: VectorDrawable): Bitmap {
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
        vectorDrawable.draw(canvas)
        JLog.e(TAG, "getBitmap: 1")
        return bitmap
    }

    /**
     * Bitmap resources are decoded directly and vector resources are drawn onto a new bitmap. Any
     * other drawable type throws IllegalArgumentException.
     */
    private fun getBitmap(context: Context, drawableId: Int): Bitmap {
        JLog.e(TAG, "getBitmap: 2")
        val drawable = ContextCompat.getDrawable(context, drawableId)
        return if (drawable is BitmapDrawable) {
            BitmapFactory.decodeResource(context.resources, drawableId)
        } else if (drawable is VectorDrawable) {
            getBitmap(drawable)
        } else {
            throw IllegalArgumentException("unsupported drawable type")
        }
    }

    /**
     * Posts the finished PDF as a multipart "file" part. The size is sent in kilobytes as a float:
     * 2048 bytes gives "2.0". The same millisecond string serves as the request date and, parsed
     * back with toLong, in the stored record.
     */
    private fun uploadDocumnet(result: String) {
        val file = File(result)
        val size: Float = file.length().toFloat() / 1024
        JLog.e(TAG, "size=$size , path=${file.absoluteFile}")
        val fileBody = RequestBody.create(MediaType.parse("application/pdf"), file)
        val data = MultipartBody.Part.createFormData("file", file.name, fileBody)
        val documentDate = System.currentTimeMillis().toString()

        val apiService = APIManager.getAPIService()
        // Preference values fall back to defaults when unset: "0" for the token, 0 for the user
        // id, "" for the email. The nonce and timestamp are read from SecurityUtils for this call.
        val call = apiService.uploadDocuments(
            prefs["auth_token", "0"]!!,
            prefs["pk_user_id", 0].nullSafe(),
            RequestBody.create(MediaType.parse("text/plain"), docName),
            1,
            RequestBody.create(MediaType.parse("text/plain"), documentDate),
            pagerAdapter.count,
            0,
            RequestBody.create(MediaType.parse("text/plain"), SecurityUtils.nonce),
            size.toString(),
            RequestBody.create(MediaType.parse("text/plain"), SecurityUtils.timestamp),
            RequestBody.create(MediaType.parse("text/plain"), prefs["email", ""].nullSafe()),
            1,
            data
        )
        // The progress dialog is hidden on every outcome. A 200 response renames the local PDF,
        // stores a record, opens MainActivity and finishes. A 203 response shows an authentication
        // message. Any other code shows the generic API error.
        call.enqueue(object : Callback<UploadDocumentModel?> {
            override fun onResponse(
                call: Call<UploadDocumentModel?>,
                response: Response<UploadDocumentModel?>
            ) {
                JLog.e(TAG, "responce ${response.code()}")
                hideProgressDialog()
                if (response.code() == 200) {
                    val url = response.body()!!.dataDict.documentPath
                    // Keeps the text after the last slash. A documentPath ending in "/abc.pdf"
                    // becomes the local name "Document_abc.pdf".
                    val fileName = url.substring(url.lastIndexOf('/') + 1)
                    val path = getFileName(fileName = "Document" + "_" + fileName)
                    // The local file is moved to that name, and the record built below stores the
                    // same path.
                    file.renameTo(File(path))
                    val mData = GetDocumentData(
                        prefs["name", ""].nullSafe(),
                        documentDate,
                        url,
                        1,
                        "1",
                        0,
                        0,
                        0,
                        documentDate.toLong(),
                        docName,
                        pagerAdapter.count,
                        response.body()!!.dataDict.pkDocumentId,
                        prefs["pk_user_id", 0].nullSafe(),
                        size.toString(),
                        path, ""
                    )
                    // The view model persists the record built from the server's id and URL
                    // together with the local file path.
                    mViewModel.insert(mData)
                    JLog.e(TAG, "insert=${response.code()}")
                    showToast(this@NewDocumentActivity, response.body()!!.message)
                    startActivity(Intent(this@NewDocumentActivity, MainActivity::class.java))
                    finish()
                } else if (response.code() == 203) {
                    showMessage(this@NewDocumentActivity, "Authentication Failed.")
                } else showToast(this@NewDocumentActivity, getString(R.string.api_error_msg))

            }

            // Network or conversion failures only log, hide the progress dialog and show the
            // generic error.
            override fun onFailure(call: Call<UploadDocumentModel?>, t: Throwable) {
                JLog.e(TAG, "error ${t.localizedMessage}")
                hideProgressDialog()
                showToast(this@NewDocumentActivity, getString(R.string.api_error_msg))
            }

        })

    }

    /**
     * Builds the same upload fields as a string map. Here size is whole kilobytes by integer
     * division, so 1500 bytes becomes "1".
     */
    private fun getParam(file: File): MutableMap<String, String> {
        val params = mutableMapOf<String, String>()
        params["name"] = docName
        params["document_sign_type"] = "1"
        params["document_date"] = System.currentTimeMillis().toString()
        params["pages"] = pagerAdapter.count.toString()
        params["pk_document_id"] = "0"
        params["nonce"] = SecurityUtils.nonce
        val size = file.length() / 1024
        params["size"] = size.toString()
        params["timestamp"] = SecurityUtils.timestamp
        params["email"] = prefs["email", ""].nullSafe().toString()
        params["document_type"] = "1"
        JLog.e(TAG, "param= ${params.toString()}")
        return params
    }

    /**
     * Each call builds a new task, because an AsyncTask instance can run only once.
     */
    private fun uploadPdf(name: String, doumentSignType: Int) {
        uploadAsync(name, doumentSignType).execute()
    }

    /**
     * The dialog is not cancelable by back press, so it closes only through Submit or Cancel. The
     * chosen type passes through unchanged to uploadPdf.
     */
    fun showAddNameDialog(doumentSignType: Int) {
        val dialog = Dialog(this, R.style.Theme_Dialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
            setContentView(R.layout.document_name_dialog_layout)
            val headerTxt = findViewById<TextView>(R.id.headerTxt)
            val nameEditTxt = findViewById<EditText>(R.id.nameEditTxt)
            val cancelTxt = findViewById<TextView>(R.id.cancelTxt)
            val submitTxt = findViewById<TextView>(R.id.submitTxt)
            headerTxt.text = getString(R.string.enter_document_name)
            submitTxt.text = getString(R.string.submit)
            nameEditTxt.hint = getString(R.string.enter_name)
            nameEditTxt.setText(docName)
            // Places the cursor after the prefilled name.
            nameEditTxt.setSelection(nameEditTxt.text.length)
            // Greys out Submit and makes it unclickable while the text is blank. The watcher
            // reacts only to edits, not to the prefill set before it was attached.
            nameEditTxt.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (nameEditTxt.text.toString().isBlank()) {
                        submitTxt.setTextColor(ContextCompat.getColor(this@NewDocumentActivity, R.color.black_trans))
                        submitTxt.setClickable(false)
                    } else {
                        submitTxt.setTextColor(ContextCompat.getColor(this@NewDocumentActivity, R.color.colorPrimary))
                        submitTxt.setClickable(true)
                    }
                }

            })


            // Blankness is checked again here because a blank prefill never fired the watcher. The
            // keyboard is hidden and the dialog closed before the upload starts its progress
            // dialog.
            submitTxt.setOnClickListener {
                if (nameEditTxt.text.toString().isNotBlank()) {
                    hideKeyboard(this@NewDocumentActivity)
                    dismiss()
                    uploadPdf(nameEditTxt.text.toString(), doumentSignType)
                }
            }
            cancelTxt.setOnClickListener { dismiss() }
            show()
        }
    }

    /**
     * Renders every page's StickerView in order and appends each one as an image to a PDF named
     * after docName. onPostExecute then uploads that file.
     */
    inner class doAsync : AsyncTask<Void, Void, String>() {

        override fun onPreExecute() {
            showProgressDialog(this@NewDocumentActivity)
            super.onPreExecute()
        }

        override fun doInBackground(vararg p0: Void?): String {
            val doc = Document()
            val path = getFileName(fileName = "$docName.pdf")

            PdfWriter.getInstance(doc, FileOutputStream(path))
            doc.open()

            for (i in 0 until pagerAdapter.count) {
                // Requires every page fragment to have a live view. The offscreen limit set in
                // onCreate keeps them alive.
                var stickerView = (pagerAdapter.getItem(i) as NewDocuPageFragment).view!!
                    .findViewById<StickerView>(R.id.stickerView)
                val bitmap = stickerView.createBitmap()
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                val bitmapData = stream.toByteArray()
                // The PNG bytes are already copied, so the bitmap can be freed before the next
                // page is rendered.
                bitmap.recycle()
                val image = Image.getInstance(bitmapData)
                // Scales each image to the page width between the margins. If that width is 523
                // and the image is 1046 pixels wide, scalePercent is 50.
                image.scalePercent(
                    ((doc.pageSize.width - doc.leftMargin() - doc.rightMargin() - 0) / image.width) * 100
                )
                doc.add(image)
                image.alignment = Image.ALIGN_MIDDLE

            }
            doc.close()
            // Returns the PDF path for onPostExecute.
            return path.toString()
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // Runs on the main thread. The progress dialog opened in onPreExecute stays up until
            // the upload callback hides it.
            uploadDocumnet(result!!)

        }
    }

    /**
     * Saves each page's render to the cache in page order and passes the list of file paths to
     * UploadDcoumentAsync.
     */
    inner class uploadAsync(val name: String, val doumentSignType: Int) :
        AsyncTask<Void, Void, ArrayList<String>>() {

        override fun onPreExecute() {
            showProgressDialog(this@NewDocumentActivity)
            super.onPreExecute()
        }

        override fun doInBackground(vararg p0: Void?): ArrayList<String> {
            val list: ArrayList<String> = arrayListOf()
            for (i in 0 until pagerAdapter.count) {
                var stickerView = (pagerAdapter.getItem(i) as NewDocuPageFragment).view!!
                    .findViewById<StickerView>(R.id.stickerView)
                val bitmap = stickerView.createBitmap()
                list.add(saveCacheImage(bitmap))
            }
            return list
        }

        /**
         * Passes the cached page paths together with the original document's signature type, id
         * and date, the newly chosen type and the screen width in pixels.
         */
        override fun onPostExecute(result: ArrayList<String>?) {
            super.onPostExecute(result)
            hideKeyboard(this@NewDocumentActivity)
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val correctedViewHeight = displayMetrics.heightPixels
            val correctedViewWidth = displayMetrics.widthPixels
            JLog.e(TAG, "pkDocumentId=${mGetDocumentData.pkDocumentId}")
             UploadDcoumentAsync(
                application,
                name,
                result!!,
                mGetDocumentData.documentSignatureType,
                doumentSignType,
                mGetDocumentData.pkDocumentId,
                correctedViewWidth,
                mGetDocumentData.documentDate,
                object : UploadDcoumentAsync.CallBack {
                    // Each callback wraps its UI work in runOnUiThread, so the callbacks can
                    // arrive from a worker thread.
                    override fun onAWSDocumentUpload(path: String) {
                        runOnUiThread {
                            hideProgressDialog()
                        }
                    }

                    // Finishing the activity ends the flow. The progress dialog is hidden only in
                    // onAWSDocumentUpload or onError.
                    override fun onPostExecute(data: GetDocumentData) {
                        runOnUiThread {
                            hideKeyboard(this@NewDocumentActivity)
                            finish()
                        }
                    }

                    override fun onError() {
                        runOnUiThread {
                            showToast(this@NewDocumentActivity, getString(R.string.api_error_msg))
                            hideProgressDialog()
                        }
                    }

                    override fun onPreExecute() {

                    }

                    // Shows progress text only while the shared progress dialog exists.
                    override fun onProgress(message: String) {
                        runOnUiThread {
                            if (mProgressDialog != null)
                                mProgressDialog!!.setMessage(message)
                        }
                    }

                },
                 mGetDocumentData = mGetDocumentData
            ).execute()

        }


    }
}
