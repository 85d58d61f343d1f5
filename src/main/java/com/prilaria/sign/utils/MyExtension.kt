/*
 * Provides extension functions and static wrappers used across the app: toasts, snackbars,
 * keyboard control, date and input checks, preference-backed login and rating counters, dialogs,
 * bitmap decoding and PDF thumbnails. Most Context, View, String and Bitmap extensions have a
 * @JvmName companion that takes the receiver as its first argument, so Java code can call them as
 * static methods. savePdf and saveThumbFromPdf start their own threads and chain the download,
 * getThumbFromPdf, saveImage and the document DAO, writing the thumbnail path back into the
 * GetDocumentData they were given. The rating dialog moves through three panels of one Dialog and
 * wires each panel's buttons only when that panel is shown.
 */
package com.prilaria.sign.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.provider.Settings
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface

import com.prilaria.sign.R
import com.prilaria.sign.dbhelper.MyDataBase
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.utils.PreferenceHelper.customPrefs
import com.prilaria.sign.utils.PreferenceHelper.get
import com.prilaria.sign.utils.PreferenceHelper.set
import com.google.android.material.snackbar.Snackbar
import com.lowagie.text.BadElementException
import com.lowagie.text.Image
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Context.showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
@JvmName("showToastOn") fun showToast(context: Context, msg: String) = context.showToast(msg)

/**
 * The input pattern parses with Locale.ENGLISH, so English month and day names are read whatever
 * the device language is. The output pattern formats with the default locale. A string that does
 * not match oldFormat makes parse throw, and nothing here catches it.
 */
fun String.dateFormatConvert(oldFormat: String, newFormate: String): String {
    val input = SimpleDateFormat(oldFormat, Locale.ENGLISH)
    val output = SimpleDateFormat(newFormate)
    val date = input.parse(this);
    JLog.e("dateFormatConvert", oldFormat + " , " + newFormate + " , " + this + " , " + output.format(date))
    return output.format(date);
}
@JvmName("dateFormatConvertOf") fun dateFormatConvert(date: String, oldFormat: String, newFormate: String) = date.dateFormatConvert(oldFormat, newFormate)

/**
 * The receiver is taken as seconds since the epoch and is multiplied by 1000 because Date expects
 * milliseconds. For example, 60 becomes 60000 ms. The default pattern uses a 12-hour clock with an
 * AM/PM marker.
 */
fun Long.getDate(newFormate: String = "dd/MM/yyyy hh:mm aa"): String {
    val date = Date(this * 1000)
    val output = SimpleDateFormat(newFormate)
    return output.format(date);
}

/**
 * Keeps only the activities that resolve the intent and belong to the Gmail package. Each match is
 * added as a copy pinned to that package with setPackage. If nothing matches, the list stays as it
 * was, and showFeedbackDialog then has no element to pick.
 */
fun Context.addIntentsToList(list: ArrayList<Intent>, intent: Intent) {
    val resInfo: List<ResolveInfo> = this.packageManager.queryIntentActivities(intent, 0)
    for (resolveInfo in resInfo) {
        val packageName = resolveInfo.activityInfo.packageName
        val newIntent = Intent(intent)
        newIntent.setPackage(packageName)
        Log.e("packageName", "addIntentsToList: " + packageName)
        if (packageName == "com.google.android.gm") {
            list.add(newIntent)
        }
    }
}
@JvmName("addIntentsToListOf") fun addIntentsToList(context: Context, list: ArrayList<Intent>, intent: Intent) = context.addIntentsToList(list, intent)


/**
 * Each pair holds a link text and its click handler. The spans are built on a copy of the current
 * text, and that copy is then set back as SPANNABLE text.
 */
fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
    val spannableString = SpannableString(this.text)
    for (link in links) {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Collapsing the selection to 0 clears the highlight that LinkMovementMethod
                // leaves on the tapped span.
                Selection.setSelection((view as TextView).text as Spannable, 0)
                view.invalidate()
                link.second.onClick(view)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false // remove underline
            }
        }
        // indexOf marks only the first occurrence. A link text that is not in the view gives -1,
        // and setSpan then throws.
        val startIndexOfLink =
            this.text.toString().indexOf(link.first) // change this to LastIndexOf if you have
        // 2 same texts in textview and want the last one to be selected
        spannableString.setSpan(
            clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    this.movementMethod =
        LinkMovementMethod.getInstance() // without LinkMovementMethod, link can not click
    this.setText(spannableString, TextView.BufferType.SPANNABLE)
}

/**
 * Visible keyboard on view
 */
fun View.showKeyboard() {
    // Focus is requested first so that showSoftInput targets this view. IMPLICIT asks softly, and
    // the system may decline.
    this.requestFocus()
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun Context.isLogin(): Boolean {
    // Reads the is_login flag from the custom preferences and falls back to false when the flag
    // was never written.
    return customPrefs().get("is_login", false).nullSafe()
}

/**
 * Visible keyboard on view
 */
fun Activity.showKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // toggleSoftInput flips the keyboard state rather than only opening it, so it hides the
    // keyboard if the keyboard is already shown.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}
@JvmName("showKeyboardOn") fun showKeyboard(activity: Activity) = activity.showKeyboard()

/**
 * Hide keyboard from activity
 */
fun Activity.hideKeyboard() {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // When nothing has focus, a fresh View stands in so that currentFocus is never dereferenced as
    // null.
    inputMethodManager.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
}
@JvmName("hideKeyboardOn") fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

/**
 * Hide keyboard from view
 */
fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}
/**
 * This shares its JVM name with the Activity overload, and the two still coexist because their
 * parameter types differ.
 */
@JvmName("hideKeyboardOn") fun hideKeyboard(view: View) = view.hideKeyboard()

/**
 * show Simple Snakbar
 */
fun View.showSnakbar(mMessage: String) {
    // The action has no listener, so the "Action" button only closes the snackbar.
    Snackbar.make(this, mMessage, Snackbar.LENGTH_LONG)
        .setAction("Action", null).show()
}
// Fragments pass their nullable view; without a view there is nothing to show the message on.
@JvmName("showSnakbarOn") fun showSnakbar(view: View?, message: String) = view?.showSnakbar(message)


/**
 * 拡張関数
 */
fun String.isEmailValid(): Boolean {
    // Empty input is rejected before the pattern is tried. Patterns.EMAIL_ADDRESS must match the
    // whole string, not just a part of it.
    return !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}
@JvmName("isEmailValidOf") fun isEmailValid(email: String) = email.isEmailValid()

fun String.replaceSpacetoUnderScore(): String {
    // Only the space character is replaced, so "my doc" becomes "my_doc" while tabs stay as they
    // are.
    return this.replace(" ", "_")
}

fun String.isPassWordValid(): Boolean {
    // This checks length only. "abc123" passes and "abc12" fails.
    return length >= 6
}
@JvmName("isPassWordValidOf") fun isPassWordValid(password: String) = password.isPassWordValid()

@SuppressLint("HardwareIds")
fun Context.uniqueId(): String {
    // Returns Settings.Secure.ANDROID_ID, which the system keeps per device and user. The lint
    // warning about hardware IDs is suppressed for this call.
    return Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
}
@JvmName("uniqueIdOf") fun uniqueId(context: Context) = context.uniqueId()

fun Context.confirmationDialog(
    msg: String,
    postiveTxt: String = getString(R.string.yes),
    negativeTxt: String = getString(R.string.no),
    postiveColor: Int = R.color.black_text,
    negativeColor: Int = R.color.colorPrimary,
    isCancelable: Boolean = false,
    callback: (Boolean) -> Unit
) {
    // The color parameters are color resource IDs, which ContextCompat.getColor resolves. When
    // isCancelable is true, back or outside-touch dismisses the dialog without calling the
    // callback. Each button calls the callback before dismissing the dialog.
    val dialog = Dialog(this, R.style.Theme_Dialog)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCancelable(isCancelable)
    dialog.setContentView(R.layout.confirmation_dialog)

    val message = dialog.findViewById(R.id.message) as TextView
    val noBtn = dialog.findViewById(R.id.noBtn) as TextView
    val yesBtn = dialog.findViewById(R.id.yesBtn) as TextView

    message.text = msg
    yesBtn.text = postiveTxt
    noBtn.text = negativeTxt
    yesBtn.setTextColor(ContextCompat.getColor(this, postiveColor))
    noBtn.setTextColor(ContextCompat.getColor(this, negativeColor))

    noBtn.setOnClickListener {
        callback(false)
        dialog.dismiss()
    }

    yesBtn.setOnClickListener {
        callback(true)
        dialog.dismiss()
    }
    dialog.show()
}
/**
 * This Java-facing form keeps the default texts and colors and the non-cancelable setting.
 */
fun confirmationDialog(context: Context, msg: String, callback: (Boolean) -> Unit) = context.confirmationDialog(msg, callback = callback)

fun getThumbFromPdf(path: String, index: Int = 0): Bitmap? {
    try {
        val file = File(path)
        if (file.absolutePath.isFileExists()) {
            // The document is closed in finally once the page is rendered. The returned Bitmap is
            // kept because it does not depend on the open document. A missing file, a bad index or
            // any rendering exception ends in a null result.
            val document = PDDocument.load(file)
            try {
                val pdfRenderer = PDFRenderer(document)
                return pdfRenderer.renderImage(index)
            } finally {
                document.close()
            }
        }
    } catch (e: Exception) {

    }
    return null
}

fun getBitmapFromPath(path: String): Bitmap {
    val file = File(path);
    val options = BitmapFactory.Options()
    // Decodes at full size with default options, unlike getBitmapCompFromPath.
    return BitmapFactory.decodeFile(file.absolutePath, options)
}

fun getBitmapCompFromPath(path: String, maxWidth: Int = 0, maxHeight: Int = 0, isCompress: Boolean = true): Bitmap {
    // EXIF is read from the original file path because decoding into a Bitmap drops the
    // orientation tag.
    val ei = ExifInterface(path)
    val file = File(path);
    val options = BitmapFactory.Options()
    if (isCompress) {
        // This is integer division by 1 MiB. For example, a 5,000,000-byte file gives 4, which
        // means a sample size of 8 (1/8 width and height). A 3,000,000-byte file gives 2, which
        // means a sample size of 2. Anything under 2 MiB is decoded at full size.
        var imageSize: Long = file.length() / 1048576
        if (imageSize >= 4) {
            JLog.e("getBitmapCompFromPath", " imageSize " + file.length() + ", inSampleSize=" + imageSize)
            options.inSampleSize = 8;
        } else if (imageSize >= 2) {
            JLog.e("getBitmapCompFromPath", " imageSize " + file.length() + ", inSampleSize=" + imageSize)
            options.inSampleSize = 2;
        }
    }
    var bm: Bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
    var width = bm.width
    var height = bm.height
    Log.v("Pictures", "Width and height are $width--$height")


    // Setup Matrix
    Log.v("Pictures", "MaxWidth and maxHeight are $maxWidth--$maxHeight")
    val matrix = Matrix()
    // The default of 1 stands for normal orientation. exifToDegrees turns any orientation other
    // than the three rotations into 0, so preRotate(0) leaves the image unchanged.
    val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
    val rotationAngle = exifToDegrees(orientation)
    if (orientation != 0) {
        matrix.preRotate(rotationAngle.toFloat())
    }
    Log.v("Pictures2", "Width and height are $width--$height")
    // Creates a new bitmap with the rotation applied, filtered. A 90 or 270 degree rotation swaps
    // the output width and height.
    bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true)
    return bm
}

/**
 * Converts the bitmap to an iText image and recycles the bitmap.
 *
 * @return the image
 * @throws BadElementException the bad element exception
 * @throws IOException         Signals that an I/O exception has occurred.
 */
@Throws(BadElementException::class, IOException::class)
fun Bitmap.bitmapToImage(): Image {
    val stream = ByteArrayOutputStream()
    // PNG is lossless, so the quality value of 70 has no effect on the output.
    this.compress(
        Bitmap.CompressFormat.PNG,
        70,
        stream
    ) // compresses the bitmap to PNG
    val byteArray = stream.toByteArray()

    // The receiver is recycled once its bytes are copied, so callers must not draw or reuse it
    // after this call.
    this.recycle()
    // recycles the bitmap

    // return complete image
    return Image.getInstance(byteArray)
}
/**
 * A null bitmap makes !! throw NullPointerException before any conversion.
 */
@JvmName("bitmapToImageOf") fun bitmapToImage(bitmap: Bitmap?) = bitmap!!.bitmapToImage()

/**
 * Renders the first page of the document's PDF as a thumbnail on a background thread
 * and stores the thumbnail path in the database.
 *
 * @param mApplication     the application
 * @param mGetDocumentData the document
 */
fun saveThumbFromPdf(mApplication: Application, mGetDocumentData: GetDocumentData) {
    Thread {
        // This requires path to be non-null. A PDF that does not render gives no bitmap, and the
        // record is updated with the path saveImage returns for none.
        var documentPath = mGetDocumentData.path!!
        var bitmap: Bitmap? = getThumbFromPdf(documentPath)
        // The thumbnail name is derived from the document ID. For example, ID 42 gives
        // "Document_42.png", so rendering the same document again reuses that name.
        val path = mApplication.saveImage(bitmap, fileName = "Document_" + mGetDocumentData.pkDocumentId + ".png")
        bitmap?.recycle()
        mGetDocumentData.thumb = path
        val database = MyDataBase.getInstance(mApplication)
        // The update runs on this worker thread, and nothing reports back to the caller when it
        // finishes.
        database.getDocumentDao().update(mGetDocumentData)
    }.start()
}

/**
 * Stores the document, downloads its PDF if it is not present yet, creates a missing
 * thumbnail and stores the document again, all on a background thread.
 */
fun savePdf(mApplication: Application, mGetDocumentData: GetDocumentData) {
    Thread {
        val database = MyDataBase.getInstance(mApplication)
        val documentDao = database.getDocumentDao()

        try {
            JLog.e("UploadDcoumentAsync", "9savePdf=" + mGetDocumentData.name)
            var segDocumentData: GetDocumentData? = null
            // The record is written before the download so that the document exists in the
            // database even if the download or rendering fails. The same insert-or-update is
            // repeated at the end with the thumbnail and local path filled in.
            segDocumentData = documentDao.getDocumentFromId(mGetDocumentData.pkDocumentId);
            if (segDocumentData == null) {
                JLog.e("UploadDcoumentAsync", "12savePdf=" + mGetDocumentData.name)
                documentDao.insert(mGetDocumentData);
            } else {
                JLog.e("UploadDcoumentAsync", "13savePdf=" + mGetDocumentData.name)
                documentDao.update(mGetDocumentData);
            }
        } catch (e: Exception) {
            JLog.e("UploadDcoumentAsync", "13savePdf Exception=" + mGetDocumentData.name)
        }

        JLog.e("UploadDcoumentAsync", "1savePdf=" + mGetDocumentData.name)
        // The local name is "Document_" plus the last URL segment. For example,
        // ".../files/abc.pdf" gives "Document_abc.pdf", so the same URL maps to the same local
        // file.
        var fileName = mGetDocumentData.documentPath.substring(mGetDocumentData.documentPath.lastIndexOf('/') + 1)
        var path = mApplication.getFileName(fileName = "Document_" + fileName)
        JLog.e("UploadDcoumentAsync", "2savePdf=" + mGetDocumentData.name)
        var file = File(path)
        // An empty file counts as missing, so a zero-length leftover triggers a new download.
        if (!file.exists() || file.length() == 0L) {
            try {
                JLog.e("UploadDcoumentAsync", "3savePdf=" + mGetDocumentData.name)
                var path = mGetDocumentData.documentPath
                val url = URL(path)
                val connection = url.openConnection() as HttpURLConnection
                connection.connect()

                val input = connection.inputStream
                val output = FileOutputStream(file)

                val lenghtOfFile = connection.contentLength

                // Copies in 1 MiB chunks until read returns -1 at the end of the stream.
                val data = ByteArray(1024 * 1024)

                var count: Int
                while (input.read(data).also { count = it } > 0) {
                    output.write(data, 0, count)
                }
                output.close()
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
                // A download that broke off is not kept as the document, so the next call
                // downloads it again.
                file.delete()
            }
            JLog.e("UploadDcoumentAsync", "4savePdf=" + mGetDocumentData.name)
            // This path is the local file path computed above. The URL variable of the same name
            // existed only inside the try. Thumbnail rendering runs even after a failed download,
            // and getThumbFromPdf then returns null.
            mGetDocumentData.path = path
            var documentPath = mGetDocumentData.path!!
            var bitmap: Bitmap? = getThumbFromPdf(documentPath)
            val path1 = mApplication.saveImage(bitmap)
            bitmap?.recycle()
            mGetDocumentData.thumb = path1
            JLog.e("UploadDcoumentAsync", "5savePdf=" + mGetDocumentData.name)
        }
        // This also covers documents whose PDF was already on disk but whose thumbnail was never
        // made or was removed. It relies on path having been set, either by the branch above or by
        // the stored record.
        if (mGetDocumentData.thumb.isNullOrBlank() || !File(mGetDocumentData.thumb!!).exists()) {
            JLog.e("UploadDcoumentAsync", "6savePdf=" + mGetDocumentData.name)
            var documentPath = mGetDocumentData.path!!
            var bitmap: Bitmap? = getThumbFromPdf(documentPath)
            var path = mApplication.saveImage(bitmap)
            mGetDocumentData.thumb = path
            bitmap?.recycle()
            JLog.e("UploadDcoumentAsync", "7savePdf=" + mGetDocumentData.name)
        }
        JLog.e("UploadDcoumentAsync", "8savePdf=" + mGetDocumentData.name)


        try {
            JLog.e("UploadDcoumentAsync", "9savePdf=" + mGetDocumentData.name)
            var segDocumentData: GetDocumentData? = null
            segDocumentData = documentDao.getDocumentFromId(mGetDocumentData.pkDocumentId);
            if (segDocumentData == null) {
                JLog.e("UploadDcoumentAsync", "12savePdf=" + mGetDocumentData.name)
                documentDao.insert(mGetDocumentData);
            } else {
                JLog.e("UploadDcoumentAsync", "13savePdf=" + mGetDocumentData.name)
                documentDao.update(mGetDocumentData);
            }
        } catch (e: Exception) {
            JLog.e("UploadDcoumentAsync", "13savePdf Exception=" + mGetDocumentData.name)
        }


        JLog.e("UploadDcoumentAsync", "10savePdf=" + mGetDocumentData.name)
    }.start()
    // This runs on the calling thread right after start, usually before the background work has
    // finished.
    JLog.e("UploadDcoumentAsync", "10savePdf=" + mGetDocumentData.name)
}


fun Context.showRatingDialog(callback: (Boolean) -> Unit, feedback: () -> Unit): Dialog {
    // Rating Dialog
    val mRateingDialog = Dialog(this, R.style.Theme_Dialog)
    mRateingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    mRateingDialog.setCancelable(false)
    mRateingDialog.setContentView(R.layout.rating_dialog)
    // The three included layouts are panels of one dialog: ask, feedback and rating. Exactly one
    // is visible at a time, and the ask panel comes first.
    val askInclude = mRateingDialog.findViewById(R.id.askInclude) as ConstraintLayout
    val feedbackInclude = mRateingDialog.findViewById(R.id.feedbackInclude) as ConstraintLayout
    val giveRatingInclude = mRateingDialog.findViewById(R.id.giveRatingInclude) as ConstraintLayout

    val laterTxt = mRateingDialog.findViewById(R.id.laterTxt) as TextView

    val unhappyImg = mRateingDialog.findViewById(R.id.unhappyImg) as ImageView
    val okImg = mRateingDialog.findViewById(R.id.okImg) as ImageView
    val happyIcon = mRateingDialog.findViewById(R.id.happyIcon) as ImageView


    askInclude.visibility = View.VISIBLE
    feedbackInclude.visibility = View.GONE
    giveRatingInclude.visibility = View.GONE
    // Calling callback(true) on "later" tells the caller the user postponed. Choosing a face calls
    // callback(false) at once, and the panel's own buttons call the callback a second time.
    laterTxt.setOnClickListener {
        callback(true)
        mRateingDialog.dismiss()
    }
    // Both the unhappy and the ok choice lead to the feedback panel. Only the happy choice leads
    // to the store-rating panel.
    unhappyImg.setOnClickListener {
        askInclude.visibility = View.GONE
        feedbackInclude.visibility = View.VISIBLE
        giveRatingInclude.visibility = View.GONE
        // The feedback panel's buttons are wired only at this moment, so they do nothing before a
        // face has been chosen.
        showFeedbackDialog(this, mRateingDialog, callback, feedback)
        callback(false)
    }
    okImg.setOnClickListener {
        askInclude.visibility = View.GONE
        feedbackInclude.visibility = View.VISIBLE
        giveRatingInclude.visibility = View.GONE
        showFeedbackDialog(this, mRateingDialog, callback, feedback)
        callback(false)
    }
    happyIcon.setOnClickListener {
        askInclude.visibility = View.GONE
        feedbackInclude.visibility = View.GONE
        giveRatingInclude.visibility = View.VISIBLE
        giveRatingDialog(this, mRateingDialog, callback)
        callback(false)
    }

    mRateingDialog.show()
    // The dialog is returned so that the caller can dismiss it, for example when its screen goes
    // away.
    return mRateingDialog
}
@JvmName("showRatingDialogOn") fun showRatingDialog(context: Context, callback: (Boolean) -> Unit, feedback: () -> Unit) = context.showRatingDialog(callback, feedback)

private fun showFeedbackDialog(mContext: Context, mRateingDialog: Dialog, callback: (Boolean) -> Unit, feedback: () -> Unit) {
    val sendFeedbackTxt = mRateingDialog.findViewById(R.id.sendFeedbackTxt) as TextView
    val laterTxt = mRateingDialog.findViewById(R.id.laterFeedbackTxt) as TextView

    sendFeedbackTxt.setOnClickListener {
        val newList = ArrayList<String>()
        newList.add("support@mail.example")
        val emailIntentList: ArrayList<Intent> = ArrayList()
        val emailSelectorIntent: Intent
        // Builds a plain-text send intent with the support recipient, a fixed subject and an empty
        // body. addIntentsToList then narrows it to Gmail.
        emailSelectorIntent = Intent(Intent.ACTION_SEND)
        emailSelectorIntent.data = Uri.parse("support@mail.example")
        emailSelectorIntent.type = "text/plain"
        emailSelectorIntent.putExtra(Intent.EXTRA_EMAIL, newList.toTypedArray())
        emailSelectorIntent.putExtra(Intent.EXTRA_SUBJECT, "Signature Android -  Feedback")
        emailSelectorIntent.putExtra(Intent.EXTRA_TEXT, "")
        mContext.addIntentsToList(emailIntentList, emailSelectorIntent)

        try {
            // The first Gmail intent becomes the chooser target and the full list is passed as
            // initial intents. When the list is empty, indexing throws, and the catch shows the
            // exception message as a toast.
            val i = Intent.createChooser(emailIntentList[0], "Pick an Email provider")
            i.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntentList.toTypedArray())
            mContext.startActivity(i)
        } catch (e: Exception) {
            Toast.makeText(mContext, e.message, Toast.LENGTH_LONG).show()
        }

        // The dialog closes whether or not an email app opened.
        callback(false)
        mRateingDialog.dismiss()
    }
    laterTxt.setOnClickListener {
        callback(true)
        mRateingDialog.dismiss()
    }
}

private fun giveRatingDialog(mContext: Context, mRateingDialog: Dialog, callback: (Boolean) -> Unit) {
    val rateNowTxt = mRateingDialog.findViewById(R.id.rateNowTxt) as TextView
    val laterTxt = mRateingDialog.findViewById(R.id.laterRatingTxt) as TextView

    rateNowTxt.setOnClickListener {
        callback(false)
        val appPackageName = mContext.packageName
        try {
            // The market: scheme opens the store app. When no activity handles it, the same
            // listing opens through the web URL.
            mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
        mRateingDialog.dismiss()
    }
    laterTxt.setOnClickListener {
        callback(true)
        mRateingDialog.dismiss()
    }
}

/**
 * Returns true when the rating prompt should be shown for the given tag; counted tags
 * are reset after reaching 3.
 */
fun Context.isshowingRateing(fromTag: String): Boolean {
    // lazy defers the preference lookup until a branch actually reads it. The "rate_minutes" tag
    // and unknown tags never touch preferences.
    val prefs: SharedPreferences by lazy {
        this.customPrefs()
    }

    return when (fromTag) {
        "rate_minutes" -> {
            true
        }
        "rate_home_menu" -> {
            val mCount: Int? = prefs.get("rate_home_menu", 0)
            // Each call below 3 raises the stored count and returns false. Starting at 0, three
            // calls leave it at 3, and the fourth call returns true and resets it to 0, so the
            // prompt shows on every fourth call. review_signatures and review_importing_document
            // follow the same pattern.
            if (mCount == 3) {
                prefs["rate_home_menu"] = 0
                true
            } else {
                val mCount: Int = prefs.get<Int>("rate_home_menu", 0)!!
                prefs["rate_home_menu"] = mCount + 1
                false
            }
        }
        "review_signatures" -> {
            val mCount: Int? = prefs.get("review_signatures", 0)
            if (mCount == 3) {
                prefs["review_signatures"] = 0
                true
            } else {
                val mCount: Int = prefs.get<Int>("review_signatures", 0)!!
                prefs["review_signatures"] = mCount + 1
                false
            }
        }
        "review_importing_document" -> {
            val mCount: Int? = prefs.get("review_importing_document", 0)
            if (mCount == 3) {
                prefs["review_importing_document"] = 0
                true
            } else {
                val mCount: Int = prefs.get<Int>("review_importing_document", 0)!!
                prefs["review_importing_document"] = mCount + 1
                false
            }
        }
        "rate_app_open" -> {
            val mCount: Int? = prefs.get("rate_app_open", 0)
            // This branch does not raise the count. It returns true only when the stored value is
            // already 3, and then resets it to 0.
            if (mCount == 3) {
                prefs["rate_app_open"] = 0
                true
            } else {
                false
            }
        }
        else -> false
    }
}
@JvmName("isshowingRateingOf") fun isshowingRateing(context: Context, fromTag: String) = context.isshowingRateing(fromTag)

fun Boolean.booleanToInt() = if (this) 1 else 0
@JvmName("booleanToIntOf") fun booleanToInt(value: Boolean) = value.booleanToInt()
/**
 * Only 1 maps to true, so 2 or -1 give false. This means booleanToInt followed by intToBoolean
 * returns the original value.
 */
fun Int.intToBoolean() = this == 1


fun exifToDegrees(exifOrientation: Int): Int {
    // Maps the three EXIF rotation values to clockwise degrees. Normal, undefined and the mirrored
    // or transposed orientations all give 0, so no rotation is applied for them.
    return when (exifOrientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> {
            90
        }
        ExifInterface.ORIENTATION_ROTATE_180 -> {
            180
        }
        ExifInterface.ORIENTATION_ROTATE_270 -> {
            270
        }
        else -> 0
    }
}
