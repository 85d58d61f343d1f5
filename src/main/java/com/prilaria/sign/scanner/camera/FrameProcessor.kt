package com.prilaria.sign.scanner.camera

/** Receives the camera's preview frames. */
interface FrameProcessor {

    /** [data] is an NV21 frame of [width]x[height]; turning it [rotation] degrees clockwise makes it upright. */
    fun process(data: ByteArray, width: Int, height: Int, rotation: Int)
}
