/*
 * Checks that choosing 16:9 in CropRatioBottomSheet reshapes the crop of the activity's view with
 * id cropImageView and then dismisses the sheet. The image view is built in code and given that id
 * so the sheet can find it. The main looper is idled after showing the sheet and again after the
 * click, so the fragment transaction and the click's effects have run.
 */
package com.prilaria.sign.bottomSheets

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.prilaria.sign.R
import com.theartofdev.edmodo.cropper.CropImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The ratio sheet fixes the crop rectangle of the host's cropImageView to the ratio chosen. */
@RunWith(RobolectricTestRunner::class)
class CropRatioBottomSheetTest {
    @Test fun chosenRatioShapesTheCrop() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val cropImageView = CropImageView(activity).apply { id = R.id.cropImageView }
        activity.setContentView(cropImageView)
        // A 400 by 300 image makes width the limit for 16:9, so the largest crop is 400 wide and
        // 400 / 16 * 9 = 225 high.
        cropImageView.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888))

        val sheet = CropRatioBottomSheet()
        sheet.show(activity.supportFragmentManager, "ratio")
        shadowOf(Looper.getMainLooper()).idle()
        sheet.requireView().findViewById<View>(R.id.ratio16x9Txt).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val crop = cropImageView.getCroppedImage()
        assertEquals(400 to 225, crop.width to crop.height)
        assertEquals(false, sheet.isAdded)
    }
}
