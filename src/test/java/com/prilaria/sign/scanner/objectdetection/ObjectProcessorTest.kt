/*
 * Feeds NV21 frames to the two object processors and checks what lands on the GraphicOverlay and
 * in the WorkflowModel. frame() sets the Y plane to 60, raises the pixels inside each given
 * rectangle to 220, and leaves the chroma half at 128, so the frame is grey. The prominent
 * processor must see an object for CONFIRM_FRAMES frames before it confirms and crops it into
 * objectToSearch. An empty frame clears the boxes and goes back to DETECTING.
 */
package com.prilaria.sign.scanner.objectdetection

import android.graphics.Color
import android.graphics.Rect
import com.prilaria.sign.scanner.camera.GraphicOverlay
import com.prilaria.sign.scanner.camera.WorkflowModel
import com.prilaria.sign.scanner.camera.WorkflowModel.WorkflowState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ObjectProcessorTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own overlay and model.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val overlay = GraphicOverlay(app, null)
    private val model = WorkflowModel(app)

    /** A 640x480 NV21 frame (the camera's default preview size): dark grey, with light grey [objects]. */
    private fun frame(vararg objects: Rect) = ByteArray(640 * 480 * 3 / 2) { 128.toByte() }.also { f ->
        for (y in 0 until 480) for (x in 0 until 640) f[y * 640 + x] = (if (objects.any { it.contains(x, y) }) 220 else 60).toByte()
    }

    @Test
    fun prominentObjectIsBoxedConfirmedAndCroppedThenLost() {
        val processor = ProminentObjectProcessor(overlay, model)
        // A centred 320x240 box: x runs 160 to 479 and y runs 120 to 359, since Rect's right and
        // bottom are exclusive.
        val page = Rect(160, 120, 480, 360)
        val withPage = frame(page)
        // One frame short of CONFIRM_FRAMES: the object is boxed and confirming, but nothing is
        // kept yet.
        repeat(ProminentObjectProcessor.CONFIRM_FRAMES - 1) { processor.process(withPage, 640, 480, 0) }
        assertEquals(listOf(page), overlay.boxes)
        assertEquals(WorkflowState.CONFIRMING, model.workflowState.value)
        assertNull(model.objectToSearch.value)

        processor.process(withPage, 640, 480, 0)
        assertEquals(WorkflowState.CONFIRMED, model.workflowState.value)
        val kept = model.objectToSearch.value!!
        assertEquals(page, kept.boundingBox)
        // The crop has the box's size, 480-160 = 320 by 360-120 = 240, and inside it Y is 220.
        assertEquals(320, kept.bitmap.width)
        assertEquals(240, kept.bitmap.height)
        assertEquals(Color.rgb(220, 220, 220), kept.bitmap.getPixel(5, 5))

        // A frame with no objects clears the boxes and goes back to DETECTING.
        processor.process(frame(), 640, 480, 0)
        assertEquals(emptyList<Rect>(), overlay.boxes)
        assertEquals(WorkflowState.DETECTING, model.workflowState.value)
    }

    @Test
    fun multiProcessorBoxesObjectsLargestFirstAndSkipsSpecks() {
        val small = Rect(400, 80, 560, 200)
        val large = Rect(40, 160, 320, 440)
        // Rotation 90 here, yet the boxes are still expected in frame coordinates. The 8x8
        // rectangle at (600,440) must be left out.
        MultiObjectProcessor(overlay, model).process(frame(small, large, Rect(600, 440, 608, 448)), 640, 480, 90)
        // large is 280x280 and small is 160x120, so large comes first.
        assertEquals(listOf(large, small), overlay.boxes)
        assertEquals(WorkflowState.DETECTED, model.workflowState.value)
    }
}
