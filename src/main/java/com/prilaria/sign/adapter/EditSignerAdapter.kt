/*
 * Shows each SharedDocument in signers as a row with name and email fields, and writes edits
 * straight back into that list. onCreateViewHolder inflates item_edit_signer, and onBindViewHolder
 * hands the entry at the position to bindData, which fills both fields and attaches watchers. The
 * watchers look the entry up by the row's current adapterPosition when text changes. So the
 * signers list, which the caller passes in and still holds, is the state that collects the edits.
 */
package com.prilaria.sign.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilaria.sign.R
import com.prilaria.sign.models.SharedDocument
import kotlinx.android.synthetic.main.item_edit_signer.view.*

class EditSignerAdapter(var signers: ArrayList<SharedDocument>) : RecyclerView.Adapter<EditSignerAdapter.EditSignerViewHolder>() {
    // attachToRoot is false because RecyclerView adds the row to the parent itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditSignerViewHolder {
        return EditSignerViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_edit_signer,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: EditSignerViewHolder, position: Int) {
        // The position indexes signers directly, so the list and getItemCount must agree.
        holder.bindData(signers[position])
    }

    // The count follows the current size of signers, so it reflects entries added to or removed
    // from the shared list.
    override fun getItemCount(): Int = signers.size

    inner class EditSignerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The fields are filled before the watchers are added, so these setText calls do not reach
         * the watchers attached below.
         */
        fun bindData(sharedDocument: SharedDocument) {
            itemView.apply {
                editTextName.setText(sharedDocument.userName)
                editTextEmail.setText(sharedDocument.email)
                editTextName.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Writes to whichever entry sits at the row's position when the text
                        // changes. For example, typing in row 2 sets signers[2].userName.
                        signers[adapterPosition].userName = s.toString()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                })
                editTextEmail.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Email edits go the same way, through the row's current position.
                        signers[adapterPosition].email = s.toString()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                })
            }
        }

    }
}
