/*
 * Lets the user pick the shape of the crop frame. Each row of the sheet changes the CropImageView
 * that the hosting activity holds under R.id.cropImageView, then closes the sheet, so the sheet
 * only works over a screen whose layout has that id.
 */
package com.prilaria.sign.bottomSheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prilaria.sign.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.theartofdev.edmodo.cropper.CropImageView
import kotlinx.android.synthetic.main.bottom_sheet_crop_ratio.*

/**
 * Chooses the aspect ratio of the host's cropImageView: free, 1:1, 4:3 or 16:9.
 */
class CropRatioBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_crop_ratio, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cropImageView = requireActivity().findViewById<CropImageView>(R.id.cropImageView)
        ratioFreeTxt.setOnClickListener {
            cropImageView.setFixedAspectRatio(false)
            dismiss()
        }
        // Each fixed ratio is a width-to-height pair; for example, the 16:9 row calls
        // setAspectRatio(16, 9).
        mapOf(ratio1x1Txt to (1 to 1), ratio4x3Txt to (4 to 3), ratio16x9Txt to (16 to 9)).forEach { (row, ratio) ->
            row.setOnClickListener {
                cropImageView.setAspectRatio(ratio.first, ratio.second)
                dismiss()
            }
        }
    }
}
