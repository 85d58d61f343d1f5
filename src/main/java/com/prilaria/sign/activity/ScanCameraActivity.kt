/*
 * Shows a live camera preview with an object-detection overlay and turns a tap, a taken picture or
 * a gallery pick into an image file. Every path that finishes with a file either returns its path
 * as the activity result, when the launching intent has "isAdd" set to true, or opens
 * EditPhotoActivity with the path and the aws flag, and then finishes. A WorkflowModel drives the
 * preview. onResume installs a frame processor and sets DETECTING, and the state observer starts
 * the preview in auto-search mode and clears the held object bitmap. setUpWorkflowModel runs in
 * onCreate, so the model exists before onResume dereferences it with !!.
 */
package com.prilaria.sign.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.prilaria.sign.R
import com.prilaria.sign.scanner.CameraPreferenceUtils
import com.prilaria.sign.scanner.camera.CameraSource
import com.prilaria.sign.scanner.camera.CameraSourcePreview
import com.prilaria.sign.scanner.camera.GraphicOverlay
import com.prilaria.sign.scanner.camera.WorkflowModel
import com.prilaria.sign.scanner.objectdetection.MultiObjectProcessor
import com.prilaria.sign.scanner.objectdetection.ProminentObjectProcessor
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.RunTimePermission
import com.prilaria.sign.utils.getExtension
import com.prilaria.sign.utils.getFileName
import com.prilaria.sign.utils.getFileNameFromUri
import com.prilaria.sign.utils.saveImage
import com.prilaria.sign.utils.showRatingDialog
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.prilaria.sign.utils.uriToFile
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * The activity is the click listener for the overlay, the flash button and the camera button;
 * onClick tells them apart by view id, and the overlay's id matches no branch.
 */
class ScanCameraActivity : BaseActivity(), View.OnClickListener {
    private val TAG = ScanCameraActivity::class.java.simpleName
    private var preview: CameraSourcePreview? = null
    private var graphicOverlay: GraphicOverlay? = null
    private var cameraSource: CameraSource? = null
    private var flashButton: ImageView? = null
    private var cameraButton: View? = null

    /**
     * Copied from the "aws" extra and passed on unchanged to EditPhotoActivity; it stays false
     * when the extra is absent.
     */
    private var needToUploadToS3 = false
    /**
     * Resolved from the base activity's runtimePermission on first use, which is the permission
     * request in onCreate.
     */
    private val runTimePermission by lazy { runtimePermission }
    /**
     * Set by the objectToSearch observer and cleared when the state becomes DETECTING; whether it
     * is null decides which camera-button path runs.
     */
    private var objectThumbnailForBottomSheet: Bitmap? = null

    // ViewModel and its states

    private var workflowModel: WorkflowModel? = null
    /**
     * Last state the observer acted on, used to drop repeated emissions; onPause and onResume
     * reset it to NOT_STARTED so the next DETECTING is handled again.
     */
    private var currentWorkflowState: WorkflowModel.WorkflowState? = null
    /**
     * Kept so that showRatingDialog does not open a second dialog while this one is still showing.
     */
    private var mRateingDialog:Dialog? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_camera)
        findViewById<ImageView>(R.id.backImg).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.leftOptionImg).setOnClickListener {
            // The left option button toggles the grid line image between VISIBLE and GONE.
            if(findViewById<ImageView>(R.id.gridLineImg).visibility == View.VISIBLE){
                findViewById<ImageView>(R.id.gridLineImg).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.gridLineImg).visibility = View.VISIBLE
            }
        }

        if(intent.hasExtra("aws")) {
            needToUploadToS3 = intent.getBooleanExtra("aws", false)
        }

        // The no-argument call resolves to this class's member showRatingDialog below, which
        // decides from stored preferences whether to show anything.
        showRatingDialog()

        // Both callbacks are empty, so the camera setup below runs without waiting for the user's
        // answer.
        runTimePermission.requestPermission(
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            object : RunTimePermission.RunTimePermissionListener {
                override fun permissionGranted() {
                }

                override fun permissionDenied() {
                }
            })
        findViewById<ImageView>(R.id.galleryImg).setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))
            // Request code 2204 is the one onActivityResult matches; the picker is limited to JPEG
            // and PNG.
            startActivityForResult(intent, 2204)
        }

        preview = findViewById<CameraSourcePreview>(R.id.camera_preview)
        // Inside apply, this is the overlay, so the CameraSource is built on the overlay that the
        // frame processors draw into.
        graphicOverlay = findViewById<GraphicOverlay>(R.id.camera_preview_graphic_overlay).apply {
            setOnClickListener(this@ScanCameraActivity)
            cameraSource = CameraSource(this)
        }

        flashButton = findViewById<ImageView>(R.id.flashImg).apply {
            setOnClickListener(this@ScanCameraActivity)
        }

        cameraButton = findViewById<View>(R.id.cameraButton).apply {
            setOnClickListener(this@ScanCameraActivity)
        }
        setUpWorkflowModel()

    }


    /**
     * Shows pushed messages as a snackbar anchored on the camera preview.
     */
    override fun showPushMesage(message: String) {
        showSnakbar(findViewById<CameraSourcePreview>(R.id.camera_preview), message)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.flashImg -> {
                // isSelected holds the flash state; torch mode keeps the light on continuously
                // rather than firing with the shot.
                if (flashButton?.isSelected == true) {
                    flashButton?.isSelected = false
                    cameraSource?.updateFlashMode(Camera.Parameters.FLASH_MODE_OFF)
                    flashButton?.setBackgroundResource(0)
                    flashButton?.setImageResource(R.drawable.ic_flash_orange)
                } else {
                    flashButton?.isSelected = true
                    cameraSource?.updateFlashMode(Camera.Parameters.FLASH_MODE_TORCH)
                    flashButton?.setBackgroundResource(R.drawable.theme_radius_shape_10)
                    flashButton?.setImageResource(R.drawable.ic_flash_white)
                }
            }
            R.id.cameraButton -> {
                if (objectThumbnailForBottomSheet != null) {
                    // Compressing to PNG and decoding the bytes gives saveImage a separate bitmap
                    // decoded from the held object bitmap.
                    val bs = ByteArrayOutputStream()

                    objectThumbnailForBottomSheet?.compress(Bitmap.CompressFormat.PNG, 70, bs)
                    val bytes = bs.toByteArray()
                    val bmp = BitmapFactory.decodeByteArray(bytes, 0, bs.toByteArray().size)
                    val path = saveImage(bmp)
                    // With "isAdd" true the caller gets the saved path as its result; otherwise
                    // the edit screen opens, and the activity finishes in both cases.
                    if (intent.hasExtra("isAdd") && intent.getBooleanExtra("isAdd", false))
                        setResult(Activity.RESULT_OK, Intent().putExtra("data", path))
                    else {
                        startActivity(
                            Intent(
                                this,
                                EditPhotoActivity::class.java
                            ).putExtra("data", path).putExtra("aws", needToUploadToS3)
                        )
                    }
                    finish()

                } else {
                    JLog.e(TAG, "null click")
                    // No camera yet, or its preview failed: the tap takes no picture
                    val camera = cameraSource?.camera ?: return
                    // The progress dialog is hidden in the JPEG callback, both after the file is
                    // written and when the write fails.
                    showProgressDialog(this)

                    // Camera.takePicture takes shutter, raw and JPEG callbacks in that order; only
                    // the third one, which receives the JPEG bytes, does any work.
                    camera.takePicture(object : Camera.ShutterCallback {
                        override fun onShutter() {
                        }
                    }, object : Camera.PictureCallback {
                        override fun onPictureTaken(data: ByteArray?, camera: Camera?) {

                        }
                    }, object : Camera.PictureCallback {
                        override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
                            if (data == null) return
                            // The JPEG bytes are written as they are to the path that getFileName
                            // returns.
                            val pictureFile: File = File(this@ScanCameraActivity.getFileName())
                            try {
                                val fos =
                                    FileOutputStream(pictureFile)
                                fos.write(data)
                                fos.close()
                            } catch (e: FileNotFoundException) {
                                // On a write error the user sees a toast and the activity finishes
                                // without setting a result or opening the editor.
                                Toast.makeText(applicationContext, "Error", Toast.LENGTH_LONG).show()
                                hideProgressDialog()
                                return finish()
                            } catch (e: IOException) {
                                Toast.makeText(applicationContext, "Error", Toast.LENGTH_LONG).show()
                                hideProgressDialog()
                                return finish()
                            }

                            // Same routing as the object path, using the absolute path of the
                            // written file.
                            if (intent.hasExtra("isAdd") && intent.getBooleanExtra("isAdd",false))
                                setResult(Activity.RESULT_OK, Intent().putExtra("data", pictureFile.absolutePath))
                            else
                                startActivity(
                                Intent(
                                    this@ScanCameraActivity,
                                    EditPhotoActivity::class.java
                                ).putExtra("aws", needToUploadToS3)
                                .putExtra("data", pictureFile.absolutePath))
                            hideProgressDialog()
                            finish();
                        }
                    })
                }


            }
        }
    }


    // Renders the given view into a bitmap of the same size

    fun getBitmapFromView(view: View): Bitmap {
        // Define a bitmap with the same size as the view
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)

        // Get the view's canvas.
        val canvas = Canvas(returnedBitmap)
        // Draw the view/drawable's canvas in this bitmap
        view.draw(canvas)
        // return the bitmap
        return returnedBitmap
    }

    override fun onPause() {
        super.onPause()
        // Resetting to NOT_STARTED before stopping means that after the next resume, DETECTING
        // differs from the current state and the observer acts on it.
        currentWorkflowState = WorkflowModel.WorkflowState.NOT_STARTED
        stopCameraPreview()
    }

    override fun onResume() {
        super.onResume()
        // Marking the camera frozen makes isCameraLive false, so startCameraPreview can start the
        // preview again when DETECTING arrives.
        workflowModel?.markCameraFrozen()
        currentWorkflowState = WorkflowModel.WorkflowState.NOT_STARTED
        // The processor is chosen from the preference on each resume, so a mode change takes
        // effect the next time the activity returns.
        cameraSource?.setFrameProcessor(
            if (CameraPreferenceUtils.isMultipleObjectsMode(this)) {
                MultiObjectProcessor(
                    graphicOverlay!!,
                    workflowModel!!
                )
            } else {
                ProminentObjectProcessor(
                    graphicOverlay!!,
                    workflowModel!!
                )
            }
        )
        // Trace: the current state is NOT_STARTED, DETECTING is emitted, the observer stores it,
        // starts the preview in auto-search mode and clears the held bitmap.
        workflowModel?.setWorkflowState(WorkflowModel.WorkflowState.DETECTING)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Setting the field to null makes later uses, such as the camera guard in onClick, return
        // early.
        cameraSource?.release()
        cameraSource = null
    }

    private fun startCameraPreview() {
        val cameraSource = this.cameraSource ?: return
        val workflowModel = this.workflowModel ?: return
        // DETECTED and CONFIRMING also call this method; the isCameraLive check keeps the preview
        // from being started twice.
        if (!workflowModel.isCameraLive) {
            try {
                // The camera is marked live before start. If start throws IOException, the source
                // is released and set to null, so later camera taps do nothing.
                workflowModel.markCameraLive()
                preview?.start(cameraSource)

            } catch (e: IOException) {
                cameraSource.release()
                this.cameraSource = null
            }
        }
    }

    private fun stopCameraPreview() {
        // Stops only a live preview and resets the flash button's selected state; the flash icon
        // is left as it is.
        if (workflowModel?.isCameraLive == true) {
            workflowModel!!.markCameraFrozen()
            flashButton?.isSelected = false
            preview?.stop()
        }
    }


    private fun startCamera() {

    }

    private fun setUpWorkflowModel() {

        // The ViewModelProvider scoped to this activity returns the same WorkflowModel across
        // configuration changes.
        val model = ViewModelProvider(this).get(WorkflowModel::class.java)

        // Observes the workflow state changes and updates the camera preview state.
        model.workflowState.observe(this, Observer { workflowState ->
            if (workflowState == null || workflowState == currentWorkflowState) {
                return@Observer
            }

            currentWorkflowState = workflowState
            // In auto search mode, the camera preview is started while an object is being detected.
            if (CameraPreferenceUtils.isAutoSearchEnabled(this)) {
                stateChangeInAutoSearchMode(workflowState)
            }

            if (workflowState == WorkflowModel.WorkflowState.DETECTING) {
                // Clearing the bitmap on DETECTING makes the camera button take a full picture
                // until a new object is found.
                objectThumbnailForBottomSheet = null
            }

            Log.e(TAG, "workflowState: workflowState=$workflowState ")
        })

        // Observes changes on the object to search and keeps its thumbnail.
        model.objectToSearch.observe(this, Observer { detectedObject ->
            objectThumbnailForBottomSheet = detectedObject.bitmap
            Log.e(
                TAG,
                "objectToSearch: objectIndex=${detectedObject.objectIndex} , boundingBox${detectedObject.boundingBox} , getBitmap=${detectedObject.bitmap == null}"
            )
        })

        // Observes changes on the object that has search completed and logs it.
        model.searchedObject.observe(
            this,
            Observer { searchedObject ->

                Log.e(
                    TAG,
                    "CsearchedObject: objectIndex=${searchedObject.objectIndex} , boundingBox${searchedObject.boundingBox} , getObjectThumbnail=${searchedObject.objectThumbnail == null}"
                )
            })

        workflowModel = model
    }


    /**
     * Only DETECTING, DETECTED and CONFIRMING start the preview; every other state leaves it as it
     * is.
     */
    private fun stateChangeInAutoSearchMode(workflowState: WorkflowModel.WorkflowState) {
        when (workflowState) {
            WorkflowModel.WorkflowState.DETECTING, WorkflowModel.WorkflowState.DETECTED, WorkflowModel.WorkflowState.CONFIRMING -> {
                startCameraPreview()
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful gallery pick is handled; a cancelled pick or another request code goes
        // straight to super.
        if (requestCode == 2204 && resultCode == RESULT_OK) {
            val uri = data?.data
            if (uri != null) {
                val baseFileName = getFileNameFromUri(this, uri)
                if (baseFileName != null) {
                    // The name must contain a dot. The copy is named "android_", then the current
                    // time in milliseconds, a dot, and whatever getExtension returns for that
                    // name.
                    if (baseFileName.contains(".")) {
                        val imageExtension = getExtension(baseFileName)
                        val file = uriToFile(
                            this,
                            uri,
                            "android_" + System.currentTimeMillis() + "." + imageExtension
                        )
                        // A null copy shows error_file, a name without a dot shows error_file_ext
                        // and a null name shows error_file_title; the activity stays open in all
                        // three cases.
                        file?.let {
                            val path = it.absolutePath

                            if (intent.hasExtra("isAdd") && intent.getBooleanExtra("isAdd",false))
                                setResult(Activity.RESULT_OK, Intent().putExtra("data", path))
                            else
                                startActivity(
                                    Intent(
                                        this,
                                        EditPhotoActivity::class.java
                                    ).putExtra("data", path).putExtra("aws", needToUploadToS3)
                                )
                            finish()

                        } ?: showToast(this, getString(R.string.error_file))
                    } else showToast(this, getString(R.string.error_file_ext))
                } else {
                    showToast(this, getString(R.string.error_file_title))
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns early while a dialog is showing. It then reads rate_given (default false) and
     * review_scan_document (default 0), and shows the dialog only when the count is exactly 3: a
     * count of 2 or 4 shows nothing.
     */
    fun showRatingDialog(){
        if(mRateingDialog!=null)
        {
            if(mRateingDialog!!.isShowing)
                return
        }
        var rate = PreferenceHelper.get(getPrefs(),"rate_given",false)
        JLog.e("PreferenceHelper get","Key = rate_given , value = $rate")

        if(!rate!!) {
            var count = PreferenceHelper.get(getPrefs(),"review_scan_document",0)
            JLog.e("PreferenceHelper get","Key = review_scan_document , value = $count")

            if(count==3){
                // Called with three arguments, this resolves to the utility showRatingDialog, not
                // this member. The first callback stores rate_given as !isRate, so isRate false
                // saves true and the dialog stops appearing.
                mRateingDialog = showRatingDialog(this,{isRate->
                    PreferenceHelper.set(getPrefs(),"rate_given",!isRate)},{

                })
            }
        }
    }
}
