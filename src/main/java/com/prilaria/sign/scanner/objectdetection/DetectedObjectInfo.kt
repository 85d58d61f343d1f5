package com.prilaria.sign.scanner.objectdetection

import android.graphics.Bitmap
import android.graphics.Rect

/** An object of a preview frame: its rank (0 = largest), its box in frame pixels and its upright crop. */
class DetectedObjectInfo(val objectIndex: Int, val boundingBox: Rect, val bitmap: Bitmap) {

    val objectThumbnail: Bitmap
        get() = bitmap
}
