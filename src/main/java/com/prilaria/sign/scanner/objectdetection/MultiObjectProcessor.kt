/*
 * Frame processor for multiple-objects mode: for each frame it draws the boxes of up to five of
 * the largest objects and reports DETECTED when there are any, DETECTING otherwise, never
 * confirming or cropping one.
 */
package com.prilaria.sign.scanner.objectdetection

import com.prilaria.sign.scanner.camera.FrameProcessor
import com.prilaria.sign.scanner.camera.GraphicOverlay
import com.prilaria.sign.scanner.camera.WorkflowModel
import com.prilaria.sign.scanner.camera.WorkflowModel.WorkflowState

/** Shows up to MAX_OBJECTS objects of each frame. */
class MultiObjectProcessor(
    private val graphicOverlay: GraphicOverlay,
    private val workflowModel: WorkflowModel
) : FrameProcessor {

    override fun process(data: ByteArray, width: Int, height: Int, rotation: Int) {
        val boxes = findObjects(data, width, height, MAX_OBJECTS)
        graphicOverlay.setBoxes(boxes, width, height, rotation)
        workflowModel.setWorkflowState(if (boxes.isEmpty()) WorkflowState.DETECTING else WorkflowState.DETECTED)
    }

    companion object {
        /**
         * Caps the boxes per frame; findObjects returns them largest first, so the smaller extra
         * ones are dropped.
         */
        private const val MAX_OBJECTS = 5
    }
}
