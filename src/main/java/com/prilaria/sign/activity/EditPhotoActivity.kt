/*
 * Drives a multi-page photo editing screen: each page's images are compressed to a cache file,
 * given a colour, gray or black-and-white effect, and then shown in a ViewPager. Pages arrive
 * either as one path, as a list of Uris or later from the camera, crop and remove actions, and
 * each change re-runs doAsync on one index. Done renders every page's StickerView to a bitmap,
 * then hands the list to UploadDcoumentAsync and opens NewDocumentActivity with the result.
 * editPotList is the shared state: list index, pager position and page view tag must all agree.
 */
package com.prilaria.sign.activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.prilaria.sign.R
import com.prilaria.sign.fragments.EditPhotoPageFragment
import com.prilaria.sign.models.EditPhotoModel
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.repository.GetDocumentRepository
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.UploadDcoumentAsync
import com.prilaria.sign.utils.confirmationDialog
import com.prilaria.sign.utils.getBitmapCompFromPath
import com.prilaria.sign.utils.getBitmapFromPath
import com.prilaria.sign.utils.hideKeyboard
import com.prilaria.sign.utils.isFileExists
import com.prilaria.sign.utils.nameArray
import com.prilaria.sign.utils.saveCacheImage
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.xiaopo.flying.sticker.StickerView
import java.util.concurrent.FutureTask

/**
 * The AsyncTask subclasses change editPotList in doInBackground and touch views only in
 * onPreExecute and onPostExecute, apart from the FutureTask render in uploadAsync.
 */
class EditPhotoActivity : BaseActivity() {

    private val TAG = javaClass.simpleName
    /**
     * Holds one model per page, in pager order. path is the source image, compressPath is its
     * compressed cache copy, and editPath is what the pager displays and what gets uploaded.
     */
    private val editPotList = ArrayList<EditPhotoModel>()
    /**
     * Stays null until the first batch of images is processed. doAsync.onPostExecute tests it to
     * decide between creating the adapter and notifying the existing one.
     */
    private var pagerAdapter: MyViewPagerAdapter? = null
    /**
     * Passed as isAWS to UploadDcoumentAsync in uploadPdf.
     */
    private var needToUploadToS3 = false


    /**
     * Pages are loaded only from the "data" or "list" extra. With neither extra the pager stays
     * empty and pagerAdapter stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_photo)
        Log.e("onCreate", intent.hasExtra("aws").toString())
        // "data" is a single file path, which becomes one page through setEditModel. "list" holds
        // Uris whose paths are turned into models here.
        if (intent.hasExtra("data")) {
            setEditModel(intent.getStringExtra("data")!!)
        } else if (intent.hasExtra("list")) {
            val list: ArrayList<Uri?> = intent.getParcelableArrayListExtra<Uri>("list") as ArrayList<Uri?>

            val potList = ArrayList<EditPhotoModel>()
            for (img in list) {
                // Only the Uri path is kept, so every entry must be non-null and carry a path, or
                // the !! throws.
                potList.add(EditPhotoModel(img!!.path!!))
            }

            // Wait for the pager to be laid out so its size is known before processing the images
            findViewById<ViewPager>(R.id.viewpager).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<ViewPager>(R.id.viewpager).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The pager's measured height and width are passed along; the layout listener
                    // removes itself first, so this runs only once.
                    doAllAsync(potList, findViewById<ViewPager>(R.id.viewpager).height, findViewById<ViewPager>(R.id.viewpager).width).execute()
                }
            })
        }

        // Done refuses the names of the stored documents.
        GetDocumentRepository(application).allDocumentNames.observe(this) { nameArray.apply { clear(); addAll(it) } }

        // Counts how often this screen is opened, for example a stored 2 becomes 3. A missing key
        // reads as 0.
        val reviewCount = getPrefs().getInt("review_scan_document", 0)
        JLog.e("PreferenceHelper get", "Key = review_scan_document , value = $reviewCount")
        PreferenceHelper.set(getPrefs(), "review_scan_document", reviewCount + 1)

        findViewById<ImageView>(R.id.leftOptionImg).setOnClickListener {
            // Request code 1505 brings a new path back in the "data" extra, and onActivityResult
            // appends it as a page.
            startActivityForResult(Intent(this, ScanCameraActivity::class.java).putExtra("isAdd", true), 1505)
        }

        findViewById<ImageView>(R.id.colorImg).setOnClickListener {
            // Re-processes only when the type really changes, so tapping the active effect does
            // nothing. Type 0 shows the compressed image unchanged.
            if (editPotList[findViewById<ViewPager>(R.id.viewpager).currentItem].editType != 0) {
                editPotList[findViewById<ViewPager>(R.id.viewpager).currentItem].editType = 0
                doAsync(findViewById<ViewPager>(R.id.viewpager).currentItem).execute()
            }
        }

        findViewById<ImageView>(R.id.grayImg).setOnClickListener {
            // Type 1 makes doAsync apply createContrast with 20.0.
            if (editPotList[findViewById<ViewPager>(R.id.viewpager).currentItem].editType != 1) {
                editPotList[findViewById<ViewPager>(R.id.viewpager).currentItem].editType = 1
                doAsync(findViewById<ViewPager>(R.id.viewpager).currentItem).execute()
            }
        }

        findViewById<ImageView>(R.id.bwImg).setOnClickListener {
            // Type 2 makes doAsync apply createContrast with 50.0.
            if (editPotList[findViewById<ViewPager>(R.id.viewpager).currentItem].editType != 2) {
                editPotList[findViewById<ViewPager>(R.id.viewpager).currentItem].editType = 2
                doAsync(findViewById<ViewPager>(R.id.viewpager).currentItem).execute()
            }
        }

        findViewById<TextView>(R.id.cropTxt).setOnClickListener {
            runOnUiThread {
                showProgressDialog(this)
                var intent = Intent(this, CropActivity::class.java)
                // Sends the original path, not the edited one, plus the page index. CropActivity
                // returns both with request code 405.
                intent.putExtra("data", editPotList[findViewById<ViewPager>(R.id.viewpager).currentItem].path)
                intent.putExtra("pos", findViewById<ViewPager>(R.id.viewpager).currentItem)
                startActivityForResult(intent, 405)
                hideProgressDialog()
            }
        }

        findViewById<TextView>(R.id.doneTxt).setOnClickListener {
            // Naming comes first; the upload only starts from the dialog's OK button.
            showAddNameDialog()
        }

        findViewById<TextView>(R.id.discardTxt).setOnClickListener {
            confirmationDialog("Are you sure you want to Discard?", getString(R.string.discard), getString(R.string.cancel)
                    , R.color.red_text, R.color.colorPrimary) {
                if (it) {
                    // Leaves without saving anything; the cached images are left as they are.
                    finish()
                }
            }
        }

        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Pages are zero-based, so position 0 of 3 pages reads "1 of 3".
                findViewById<TextView>(R.id.counterTxt).text = "${position + 1} of ${pagerAdapter!!.count}"
            }
        })
    }

    override fun showPushMesage(message: String) {
        showSnakbar(findViewById<StickerView>(R.id.stickerView), message)
    }

    /**
     * Same text as onPageSelected, but read from currentItem, for the cases where the page changes
     * in code.
     */
    private fun updateCounter() {
        findViewById<TextView>(R.id.counterTxt).text = "${findViewById<ViewPager>(R.id.viewpager).currentItem + 1} of ${pagerAdapter!!.count}"
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so only the Cancel or OK buttons
     * close it.
     */
    private fun showAddNameDialog() {
        val dialog = Dialog(this, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.photo_name_dialog_layout)

        val txtTitle = dialog.findViewById<TextView?>(R.id.txtTitle)!!
        val edtFileName = dialog.findViewById<EditText?>(R.id.edtFileName)!!
        val btnCancel = dialog.findViewById<TextView?>(R.id.btnCancel)!!
        val btnOk = dialog.findViewById<TextView?>(R.id.btnOk)!!

        txtTitle.text = getString(R.string.enter_document_name)
        btnOk.text = getString(R.string.submit)
        edtFileName.hint = getString(R.string.enter_name)

        edtFileName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // setText fires onTextChanged again. That nested pass finds no spaces and runs the
                // checks below, and the caret is then moved to the end.
                if (edtFileName.text.toString().length > 0 && edtFileName.text.toString().contains(" ")) {
                    edtFileName.setText(edtFileName.text.toString().replace(" ", ""))
                    edtFileName.setSelection(edtFileName.text.length)
                }

                // Whitespace-only input greys out OK just as empty input does.
                if (edtFileName.text.toString().isBlank()) {
                    btnOk.setTextColor(ContextCompat.getColor(this@EditPhotoActivity, R.color.black_trans))
                    btnOk.isClickable = false
                } else {
                    // nameArray is filled by the LiveData observer in onCreate; while it is empty
                    // every non-blank name is accepted.
                    if (nameArray.isEmpty()) {
                        btnOk.setTextColor(ContextCompat.getColor(this@EditPhotoActivity, R.color.colorPrimary))
                        btnOk.isClickable = true
                    } else {
                        // A name that already exists disables the submit button
                        var isVisible = true
                        for (name: String in nameArray) {
                            if (isVisible) {
                                // Stored names lose ".pdf" and are compared ignoring case, so a
                                // stored "Invoice.pdf" blocks typing "invoice". After the first
                                // match the loop skips the rest, leaving OK disabled.
                                if (name.replace(".pdf", "").equals(edtFileName.text.toString(), true)) {
                                    btnOk.setTextColor(ContextCompat.getColor(this@EditPhotoActivity, R.color.black_trans))
                                    btnOk.isClickable = false
                                    isVisible = false
                                } else {
                                    btnOk.setTextColor(ContextCompat.getColor(this@EditPhotoActivity, R.color.colorPrimary))
                                    btnOk.isClickable = true
                                    isVisible = true
                                }
                            } else {
                                continue
                            }
                        }
                    }
                }
            }
        })

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        // setOnClickListener makes the view clickable again, so before any typing the isBlank
        // check below is what stops an empty submit.
        btnOk.setOnClickListener {
            if (!edtFileName.text.toString().isBlank()) {
                dialog.dismiss()

                // Spaces are already stripped while typing; removing them here covers text that
                // never passed through the watcher.
                uploadAsync(edtFileName.text.toString().replace(" ", "")).execute()
            }
        }
        dialog.show()
    }

    private fun uploadImageToAWS(documentname: String) {
        Log.e("upload_document", "to aws useid  ${getPrefs().getInt("pk_user_id", 0)} and document name is ${documentname}")

        showProgressDialog(this)
    }

    private fun uploadPdf(name: String) {
        JLog.e(TAG, "upload call ${editPotList.size}")
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The screen width in pixels and the edited page list go to the upload task. Its callbacks
        // may arrive off the main thread, which is why each one posts to runOnUiThread.
        UploadDcoumentAsync(application, name, null, 1, 1, 0, displayMetrics.widthPixels, mCallBack = object : UploadDcoumentAsync.CallBack {
            override fun onProgress(message: String) {
                runOnUiThread {
                    if (mProgressDialog != null) {
                        mProgressDialog!!.setMessage(message)
                    }
                }
            }

            override fun onAWSDocumentUpload(path: String) {
                runOnUiThread {
                    hideProgressDialog()
                }
            }

            override fun onPreExecute() {
                runOnUiThread {
                    hideKeyboard(this@EditPhotoActivity)
                    showProgressDialog(this@EditPhotoActivity)
                }
            }

            // On success the document data and every page's editPath go to NewDocumentActivity,
            // and this screen closes, so a second submit cannot follow.
            override fun onPostExecute(data: GetDocumentData) {
                runOnUiThread {
                    if (data != null) {
                        val newDocumentIntent = Intent(this@EditPhotoActivity, NewDocumentActivity::class.java)
                        newDocumentIntent.putExtra("data", data)
                        newDocumentIntent.putExtra("pathList", editPotList.map { it.editPath }.toTypedArray())
                        startActivity(newDocumentIntent)
                        finish()
                    }
                }
            }

            // Failure keeps the screen and all the edits, so the user can press Done again.
            override fun onError() {
                runOnUiThread {
                    showToast(this@EditPhotoActivity, getString(R.string.api_error_msg))
                    hideProgressDialog()
                }
            }
        }, editPotList = editPotList, isAWS = needToUploadToS3).execute()
    }

    /**
     * Must finish before uploadPdf, because it replaces each editPath with the rendered page,
     * stickers included, and the upload reads those paths.
     */
    inner class uploadAsync(val name: String) : AsyncTask<Void, Void, String>() {

        override fun onPreExecute() {
            showProgressDialog(this@EditPhotoActivity)
            super.onPreExecute()
        }

        override fun doInBackground(vararg p0: Void?): String {
            // Render every page including its stickers into a cached image
            for (i in 0 until pagerAdapter!!.count) {
                // Every page needs a live view here. This is why offscreenPageLimit is always kept
                // at the list size.
                // ViewPager's children are not in page order: page i is the view tagged i. It is
                // drawn on the main thread; only the saving runs here.
                var bitmap = FutureTask { findViewById<ViewPager>(R.id.viewpager).findViewWithTag<View>(i).findViewById<StickerView>(R.id.stickerView).createBitmap() }
                    .also { runOnUiThread(it) }.get()
                Log.e("doInBackground:bitmapsize", bitmap.byteCount.toString())
                // The render replaces the effect-only editPath, so a later doAsync on this page
                // would overwrite the stickered version.
                val path = saveCacheImage(this@EditPhotoActivity, bitmap)
                editPotList[i].editPath = path
            }
            return ""
        }

        /**
         * Runs on the main thread after all pages are saved; the progress dialog shown in
         * onPreExecute stays up for the upload.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            uploadPdf(name)
        }
    }

    /**
     * Results with any other code, or not RESULT_OK, fall through to the superclass only.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && requestCode == 405) {
            // Defaults to page 0 if the crop screen returned no index.
            val pos = data!!.getIntExtra("pos", 0)

            runOnUiThread {
                val editUrl = Uri.parse(data.getStringExtra("data"))
                // The cropped file becomes the page's new source, and its effect type is kept.
                editPotList[pos].path = editUrl.path!!

                // isUpdate forces a fresh compress of the cropped image, because compressPath is
                // already set from before.
                doAsync(pos, true).execute()
                JLog.e(TAG, "$pos = ${editUrl.path}")
            }

        } else if (resultCode == RESULT_OK && requestCode == 1505) {
            // The camera result is always appended as the last page.
            setEditModel(data!!.getStringExtra("data")!!)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds each page as an EditPhotoPageFragment from the model's original path, not from
     * editPath. Only the current fragment is resumed, and POSITION_NONE recreates every page on
     * each change.
     */
    inner class ViewPagerAdapter(supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return EditPhotoPageFragment.newInstance(position, editPotList[position].path)
        }

        override fun getCount(): Int {
            return editPotList.size
        }

        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * With one page left, removing it closes the screen rather than showing an empty pager.
     * Otherwise the adapter is rebuilt from scratch around the shortened list.
     */
    fun removePic(pos: Int) {
        if (editPotList.size == 1) {
            finish()
        } else {
            val previousPos = findViewById<ViewPager>(R.id.viewpager).currentItem
            // Detaching the adapter first keeps the pager from laying out pages against a list
            // that has just shrunk.
            findViewById<ViewPager>(R.id.viewpager).adapter = null
            editPotList.removeAt(pos)
            pagerAdapter = MyViewPagerAdapter()
            findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter

            pagerAdapter!!.notifyDataSetChanged()
            // If the last page was removed, the old index lies past the end, and ViewPager clamps
            // it. For example, removing index 2 of 3 lands on index 1 and reads "2 of 2".
            findViewById<ViewPager>(R.id.viewpager).currentItem = previousPos
            findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = editPotList.size
            JLog.e(TAG, "before ${pagerAdapter!!.count}")
            JLog.e(TAG, "after ${pagerAdapter!!.count}")
            updateCounter()
        }
    }

    /**
     * Builds plain view pages. The tag, the Glide image and the close button all depend on
     * position matching the index in editPotList.
     */
    inner class MyViewPagerAdapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {

            val inflater = LayoutInflater.from(this@EditPhotoActivity)
            val layout = inflater.inflate(R.layout.fragment_edit_photo_page, collection, false) as ViewGroup
            // uploadAsync finds page i through this tag, because the pager's children are not kept
            // in page order.
            layout.tag = position

            val imageView = layout.findViewById<ImageView>(R.id.imageView)
            val closeImg = layout.findViewById<ImageView>(R.id.closeImg)

            // The displayed image is always the processed editPath, never the original file.
            Glide.with(this@EditPhotoActivity).load(editPotList[position].editPath).into(imageView)
            closeImg.setOnClickListener {
                JLog.e(TAG, "remove $position")
                // position is fixed when the view is inflated. POSITION_NONE rebuilds every view
                // on each change, so the captured index is refreshed after pages shift.
                removePic(position)
            }
            collection.addView(layout)

            return layout
        }

        override fun getCount(): Int {
            return editPotList.size
        }

        /**
         * Forces every page view to be destroyed and recreated on notifyDataSetChanged, so new
         * editPaths and shifted indexes show up.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    /**
     * currentItem is the index to process. isUpdate forces re-compression from path, and isAdded
     * moves the pager to the last page afterwards.
     */
    inner class doAsync(val currentItem: Int, val isUpdate: Boolean = false, val isAdded: Boolean = false) : AsyncTask<Void, Void, String>() {

        override fun onPreExecute() {
            showProgressDialog(this@EditPhotoActivity)
            super.onPreExecute()
        }

        override fun doInBackground(vararg p0: Void?): String {
            // Compress
            if (editPotList[currentItem].compressPath.isEmpty() || isUpdate) {
                // If decoding returns null, the old compressPath is kept, which is empty for a
                // brand-new page.
                val bitmap = getBitmapCompFromPath(editPotList[currentItem].path)

                if (bitmap != null) {
                    val path = saveCacheImage(this@EditPhotoActivity, bitmap)
                    editPotList[currentItem].compressPath = path
                    bitmap.recycle()
                }
            }

            // image effects
            when (editPotList[currentItem].editType) {
                0 -> {
                    // Colour mode reuses the compressed file directly, without writing a new one.
                    editPotList[currentItem].editPath = editPotList[currentItem].compressPath
                }

                1 -> {
                    val bitmap = getBitmapFromPath(editPotList[currentItem].compressPath)
                    // Both effects start from compressPath, never from the previous editPath, so
                    // switching between them does not stack effects.
                    val editBitmap = editPotList[currentItem].createContrast(bitmap, 20.0)
                    val path = saveCacheImage(this@EditPhotoActivity, editBitmap)
                    editPotList[currentItem].editPath = path
                    bitmap.recycle()
                    editBitmap!!.recycle()
                }

                2 -> {
                    val bitmap = getBitmapFromPath(editPotList[currentItem].compressPath)
                    val editBitmap = editPotList[currentItem].createContrast(bitmap, 50.0)
                    val path = saveCacheImage(this@EditPhotoActivity, editBitmap)
                    editPotList[currentItem].editPath = path
                    bitmap.recycle()
                    editBitmap!!.recycle()
                }
            }
            return ""
        }

        override fun onPostExecute(result: String) {
            // The first page added through setEditModel creates the adapter here. Later calls only
            // refresh the pages and raise the offscreen limit to the new count.
            if (pagerAdapter == null) {
                pagerAdapter = MyViewPagerAdapter()
                findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
                updateCounter()
                findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = editPotList.size
            } else {
                pagerAdapter!!.notifyDataSetChanged()
                findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = editPotList.size
            }
            // Jump to the newly added page
            if (isAdded) {
                // The new page is always last, so the index is count minus 1, for example 2 when
                // there are 3 pages.
                findViewById<ViewPager>(R.id.viewpager).currentItem = pagerAdapter!!.count - 1
                updateCounter()
            }
            hideProgressDialog()
            super.onPostExecute(result)
        }
    }

    /**
     * Processes a whole batch of models at once. The results are added to editPotList in one step,
     * and the adapter is created only afterwards.
     */
    inner class doAllAsync(val list: ArrayList<EditPhotoModel>, val height: Int, val width: Int) : AsyncTask<Void, Void, String>() {

        override fun onPreExecute() {
            showProgressDialog(this@EditPhotoActivity)
            super.onPreExecute()
        }

        override fun doInBackground(vararg p0: Void?): String {
            val listPhoto = ArrayList<EditPhotoModel>()
            for (model in list) {
                try {
                    // Missing files, failed decodes and exceptions each drop that single image, so
                    // the pager may end up with fewer pages than Uris.
                    if (isFileExists(model.path)) {
                        val photoModel = EditPhotoModel(model.path)
                        val bitmap = getBitmapCompFromPath(model.path)

                        if (bitmap != null) {
                            val path = saveCacheImage(this@EditPhotoActivity, bitmap)
                            photoModel.compressPath = path
                            // No effect is applied yet, so editPath starts out equal to
                            // compressPath, which is what editType 0 would produce.
                            photoModel.editPath = path
                            bitmap.recycle()
                            listPhoto.add(photoModel)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            // The results are added in a single step after the loop, so a partly processed batch
            // never appears in the list.
            editPotList.addAll(listPhoto)

            return ""
        }

        override fun onPostExecute(result: String) {
            // Always creates a new adapter, replacing any adapter that was already set.
            pagerAdapter = MyViewPagerAdapter()
            findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
            findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = editPotList.size
            updateCounter()
            hideProgressDialog()
            super.onPostExecute(result)
        }
    }

    /**
     * Appends the page, then processes it with isUpdate and isAdded both true.
     */
    private fun setEditModel(path: String) {
        editPotList.add(EditPhotoModel(path))
        // Told at once: a layout pass before doAsync finishes would otherwise throw in ViewPager.
        pagerAdapter?.notifyDataSetChanged()
        // The new model is last, so its index is size minus 1.
        doAsync(editPotList.size - 1, true, true).execute()
    }

    /**
     * Builds models from the StickerView's rendered bitmap rather than from decoding the file.
     * Each result is saved as both compressPath and editPath, and the pager is then rebuilt the
     * same way doAllAsync does it.
     */
    private fun doAllThread(list: ArrayList<EditPhotoModel>) {
        Thread(Runnable {
            Log.e(TAG, "doAllThread: ")
            val listPhoto = ArrayList<EditPhotoModel>()

            runOnUiThread(java.lang.Runnable {
                for (model in list) {
                    try {
                        if (isFileExists(model.path)) {
                            val photoModel = EditPhotoModel(model.path)
                            Glide.with(this@EditPhotoActivity).load(model.path).into(findViewById<ImageView>(R.id.imageView))
                            // The Glide load and the capture happen on the main thread. The loop
                            // itself is posted there, so the background thread only starts it.
                            val bitmap = findViewById<StickerView>(R.id.stickerView).createBitmap()

                            if (bitmap != null) {
                                val path = saveCacheImage(this@EditPhotoActivity, bitmap)
                                photoModel.compressPath = path
                                photoModel.editPath = path
                                bitmap.recycle()
                                listPhoto.add(photoModel)
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "doAllThread: Exception " + e.localizedMessage)
                    }
                }

                editPotList.addAll(listPhoto)

                Log.e(TAG, "doAllThread: runOnUiThread1")
                // Replaces the adapter and raises the offscreen limit to the new page count, the
                // same as doAllAsync.onPostExecute.
                pagerAdapter = MyViewPagerAdapter()
                findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
                findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = editPotList.size
                updateCounter()
                hideProgressDialog()
                Log.e(TAG, "doAllThread: runOnUiThread2")
            })
        }).start()
    }
}
