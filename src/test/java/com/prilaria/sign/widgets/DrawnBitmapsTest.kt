/*
 * Draws with three widgets under Robolectric's native graphics and reads pixels back: a
 * SignatureView stroke and its clearing, a StickerView bitmap with one sticker, and a
 * CropImageView crop of a turned image saved to a file. NATIVE mode makes the drawing put real
 * pixels into bitmaps. The views are never attached to a window, so each is laid out by hand, and
 * gestures are replayed through touch.
 */
package com.prilaria.sign.widgets

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.theartofdev.edmodo.cropper.CropImageView
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.StickerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawnBitmapsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The first point is DOWN, the last is UP and any point between is MOVE; the 0 case is checked
     * first, so a single point sends only DOWN.
     */
    private fun View.touch(vararg points: Pair<Float, Float>) = points.forEachIndexed { i, (x, y) ->
        val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
    }

    @Test
    fun signatureHoldsTheStrokeUntilCleared() {
        val view = SignatureView(context, null)
        view.layout(0, 0, 100, 100)
        view.setPenColor(Color.BLUE)
        // A horizontal stroke along y = 50 from x = 10 to 90; the last point is repeated, so the
        // final MOVE and the UP land on the same spot.
        view.touch(10f to 50f, 50f to 50f, 90f to 50f, 90f to 50f)
        // (50, 50) lies on the stroke and must be exactly blue; (50, 20) is 30 pixels away and
        // stays transparent.
        assertEquals(Color.BLUE, view.getSignatureBitmap().getPixel(50, 50))
        assertEquals(Color.TRANSPARENT, view.getSignatureBitmap().getPixel(50, 20))
        view.clearCanvas()
        assertEquals(Color.TRANSPARENT, view.getSignatureBitmap().getPixel(50, 50))
    }

    @Test
    fun stickerViewBitmapContainsTheSticker() {
        val view = StickerView(context)
        view.layout(0, 0, 100, 100)
        // A 10 by 10 solid red bitmap is the sticker image.
        val red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        view.addSticker(DrawableSticker(BitmapDrawable(context.resources, red)))
        val bitmap = view.createBitmap()
        // The sticker is expected at the view's centre (50, 50), not drawn at its own size in the
        // top-left corner, which stays transparent at (5, 5).
        assertEquals(Color.RED, bitmap.getPixel(50, 50))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 5))
    }

    @Test
    fun cropperSavesTheDraggedRectOfTheTurnedImage() {
        // Left half red, right half blue; turned 90° clockwise the red half is on top.
        val image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLUE)
            // Fills columns 0 to 99 of all 100 rows with red, using a stride of 100, so the image
            // is a red square on the left and a blue one on the right.
            setPixels(IntArray(100 * 100) { Color.RED }, 0, 100, 0, 0, 100, 100)
        }
        val view = CropImageView(context)
        // 100 wide by 200 tall, the size of the 200 by 100 image after a 90° turn.
        view.layout(0, 0, 100, 200)
        view.setImageBitmap(image)
        view.rotatedDegrees = 90
        // Drags from the bottom-right corner to the middle of the view, shrinking the crop window
        // to the top half, which the checks below expect to be a red 100 by 100 square.
        view.touch(99f to 199f, 100f to 100f, 100f to 100f)
        val out = File(context.cacheDir, "crop.png")
        var saved: Uri? = null
        view.setOnCropImageCompleteListener(object : CropImageView.OnCropImageCompleteListener {
            override fun onCropImageComplete(view: CropImageView?, result: CropImageView.CropResult?) { saved = result!!.uri }
        })
        view.saveCroppedImageAsync(Uri.fromFile(out))
        // Sleeps and idles the paused main looper up to 501 times, about 5 seconds, so queued
        // work, including the completion callback that sets saved, can run.
        for (i in 0..500) if (saved == null) Thread.sleep(10).also { shadowOf(Looper.getMainLooper()).idle() }
        val crop = out.inputStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(100, crop.width)
        assertEquals(100, crop.height)
        // (50, 90) is near the bottom of the crop but still inside the red half.
        assertEquals(Color.RED, crop.getPixel(50, 90))
    }
}
