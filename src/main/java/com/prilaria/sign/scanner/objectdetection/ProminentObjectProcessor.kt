package com.prilaria.sign.scanner.objectdetection

import android.graphics.Rect
import com.prilaria.sign.scanner.camera.FrameProcessor
import com.prilaria.sign.scanner.camera.GraphicOverlay
import com.prilaria.sign.scanner.camera.WorkflowModel
import com.prilaria.sign.scanner.camera.WorkflowModel.WorkflowState

/** Follows the largest object of each frame; once it has stayed in view CONFIRM_FRAMES frames, its crop is kept. */
class ProminentObjectProcessor(
    private val graphicOverlay: GraphicOverlay,
    private val workflowModel: WorkflowModel
) : FrameProcessor {

    private var lastBox: Rect? = null
    private var framesInView = 0

    override fun process(data: ByteArray, width: Int, height: Int, rotation: Int) {
        val box = findObjects(data, width, height, 1).firstOrNull()
        graphicOverlay.setBoxes(listOfNotNull(box), width, height, rotation)
        // Overlapping boxes in consecutive frames count as the same object.
        framesInView = when {
            box == null -> 0
            lastBox?.let { Rect.intersects(it, box) } == true -> framesInView + 1
            else -> 1
        }
        lastBox = box
        when {
            box == null -> workflowModel.setWorkflowState(WorkflowState.DETECTING)
            framesInView < CONFIRM_FRAMES -> workflowModel.setWorkflowState(WorkflowState.CONFIRMING)
            framesInView == CONFIRM_FRAMES ->
                workflowModel.confirmedObject(DetectedObjectInfo(0, box, cropObject(data, width, height, box, rotation)))
        }
    }

    companion object {
        /** About half a second of preview. */
        internal const val CONFIRM_FRAMES = 15
    }
}
