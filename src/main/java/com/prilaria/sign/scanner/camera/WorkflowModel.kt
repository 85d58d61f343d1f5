package com.prilaria.sign.scanner.camera

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.prilaria.sign.scanner.objectdetection.DetectedObjectInfo

/** State of the scanner screen: the detection step and the object kept from the preview. */
class WorkflowModel(application: Application) : AndroidViewModel(application) {

    val workflowState = MutableLiveData<WorkflowState>()
    val objectToSearch = MutableLiveData<DetectedObjectInfo>()
    val searchedObject = MutableLiveData<DetectedObjectInfo>()

    var isCameraLive = false
        private set

    enum class WorkflowState {
        NOT_STARTED,
        DETECTING,
        DETECTED,
        CONFIRMING,
        CONFIRMED
    }

    fun markCameraLive() {
        isCameraLive = true
    }

    fun markCameraFrozen() {
        isCameraLive = false
    }

    /** Posts every call, repeats included: the screen drops repeats itself. */
    fun setWorkflowState(workflowState: WorkflowState) {
        this.workflowState.value = workflowState
    }

    /** The object stayed in view: it is the one to keep; with no search step it is also the searched one. */
    fun confirmedObject(detectedObject: DetectedObjectInfo) {
        objectToSearch.value = detectedObject
        searchedObject.value = detectedObject
        setWorkflowState(WorkflowState.CONFIRMED)
    }
}
