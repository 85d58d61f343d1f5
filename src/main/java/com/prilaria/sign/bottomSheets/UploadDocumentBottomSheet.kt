package com.prilaria.sign.bottomSheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prilaria.sign.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.bottom_sheet_upload_document.*

/**
 * Asks before the upload whether the signing is finished: yes saves the document as signed, no as
 * a draft. Tells callback the answer.
 */
class UploadDocumentBottomSheet(private val callback: OnCallBack) : BottomSheetDialogFragment() {

    interface OnCallBack {
        fun onConfrmClick(isConfirm: Boolean)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_upload_document, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        yesTxt.setOnClickListener { answer(true) }
        noTxt.setOnClickListener { answer(false) }
    }

    private fun answer(isConfirm: Boolean) {
        dismiss()
        callback.onConfrmClick(isConfirm)
    }
}
