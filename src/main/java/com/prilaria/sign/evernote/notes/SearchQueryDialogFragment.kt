/*
 * Asks the user for a search query in an alert dialog and passes the text to the
 * NoteContainerFragment that shows it. It reuses the note-creation layout, keeping only the title
 * field.
 */
package com.prilaria.sign.evernote.notes

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.prilaria.sign.R
import com.google.android.material.textfield.TextInputLayout

class SearchQueryDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = LayoutInflater.from(activity).inflate(R.layout.dialog_create_note, null)
        val layoutTitle = layout.findViewById<View>(R.id.textInputLayout_title) as TextInputLayout
        layoutTitle.hint = getString(R.string.query)
        // The content field from the shared layout is hidden, so the title field alone holds the
        // query.
        layout.findViewById<View>(R.id.textInputLayout_content).visibility = View.GONE

        // One listener serves both buttons. Only the positive button acts, and cancel just closes
        // the dialog.
        val listener = DialogInterface.OnClickListener { _, whichButton ->
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                // The dialog must be shown as a child of a NoteContainerFragment. Shown from
                // anywhere else, pressing OK throws IllegalStateException.
                if (parentFragment is NoteContainerFragment) {
                    val editText = layoutTitle.editText!!
                    (parentFragment as NoteContainerFragment).search(editText.text.toString())
                } else {
                    throw IllegalStateException()
                }
            }
        }

        return AlertDialog.Builder(activity!!)
            .setTitle(R.string.search)
            .setView(layout)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .create()
    }

    companion object {
        /**
         * Fixed tag string for this dialog fragment.
         */
        const val TAG = "SearchQueryDialogFragment"
    }
}
