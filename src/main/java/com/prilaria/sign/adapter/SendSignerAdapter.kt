/*
 * Lists SignerPojo entries as editable rows whose edits go straight into the bound objects. Rows
 * can be deleted through a swipe layout, and reordered or dismissed through the
 * ItemTouchHelperAdapter callbacks. setSigner rebinds a row: it swaps the old text watchers for
 * new ones tied to the new signer, wires the remove and delete buttons, and colors the bullet. The
 * adapter-wide isOpen flag is set when a row's delete panel opens and cleared when it closes
 * through the label or a field touch; while it is true, onItemMove and onItemDismiss do nothing.
 * signerList is changed in place, and each removal or move is followed by a matching notify call.
 */
package com.prilaria.sign.adapter

import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilaria.sign.R
import com.prilaria.sign.models.SignerPojo
import com.prilaria.sign.utils.ItemTouchHelperAdapter
import kotlinx.android.synthetic.main.item_signer.view.*
import java.util.Collections
import kotlin.random.Random

class SendSignerAdapter(var signerList: MutableList<SignerPojo>) : RecyclerView.Adapter<SendSignerAdapter.SendSignerHolder>() ,
    ItemTouchHelperAdapter {

    /**
     * True while a row's delete panel has been opened with buttonRemove; it is one flag for the
     * whole adapter, not one per row.
     */
    var isOpen:Boolean

    init {
        isOpen = false
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SendSignerAdapter.SendSignerHolder {
        return SendSignerHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_signer,
                parent,
                false
            )
        )
    }

    /**
     * The list's own object is passed, so the row's watchers edit the entry held in signerList.
     */
    override fun onBindViewHolder(holder: SendSignerAdapter.SendSignerHolder, position: Int) {
        holder.setSigner(signerList[position])
    }

    override fun getItemCount(): Int = signerList.size

    inner class SendSignerHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        // The watchers of the signer this row shows now; a recycled row drops them before it shows
        // another.
        private var emailWatcher: TextWatcher? = null
        private var nameWatcher: TextWatcher? = null

        fun setSigner(signerPojo: SignerPojo){
            itemView.apply {
                // Removing the old watchers first keeps the setText calls below from reaching the
                // watchers of the signer this row showed before, which would copy this signer's
                // text into that one.
                editTextEmail.removeTextChangedListener(emailWatcher)
                editTextName.removeTextChangedListener(nameWatcher)
                editTextEmail.setText(signerPojo.signerEmail)
                editTextName.setText(signerPojo.signerName)
                // Drag is locked, so the panel opens only through buttonRemove.
                swipeRevelLayout.setLockDrag(true)
                buttonDelete.setOnClickListener{
                    // At least one signer always stays; delete on the last one does nothing.
                    // adapterPosition is NO_POSITION while the row is on its way out, so a second
                    // tap then does nothing.
                    if(signerList.size > 1 && adapterPosition != RecyclerView.NO_POSITION) {
                        swipeRevelLayout.setLockDrag(true)
                        swipeRevelLayout.close(true)
                        // removeAt shifts later entries up by one. For example, deleting index 1
                        // of three moves the old index 2 to 1.
                        signerList.removeAt(adapterPosition)
                        notifyItemRemoved(adapterPosition)
                    }
                }

                // Tapping the label closes the panel and arms one-shot touch listeners on both
                // fields.
                textViewLblSigner.setOnClickListener {
                    swipeRevelLayout.close(true)
                    isOpen = false
                    // The first touch on the field closes the panel again, clears isOpen and
                    // removes this listener. It returns true, so that touch is consumed.
                    editTextName.setOnTouchListener { v, event ->
                        swipeRevelLayout.close(true)
                        isOpen = false
                        editTextName.setOnTouchListener(null)
                        true
                    }

                    editTextEmail.setOnTouchListener { v, event ->
                        swipeRevelLayout.close(true)
                        isOpen = false
                        editTextEmail.setOnTouchListener(null)
                        true
                    }
                }
                buttonRemove.setOnClickListener {
                    // Like delete, the panel opens only when more than one signer exists. Opening
                    // it sets isOpen, so drags and dismisses are ignored meanwhile.
                    if(signerList.size > 1) {
                        isOpen = true
                        swipeRevelLayout.open(true)
                    }
                }
                // The watcher reads the field itself and writes to the signerPojo captured at this
                // bind, not to a position.
                emailWatcher = object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    signerPojo.signerEmail = editTextEmail.text.toString()
                    }

                    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                }
                editTextEmail.addTextChangedListener(emailWatcher)
                // Each bind picks a fresh random color with channels from 0 to 255, so a row's
                // bullet changes color whenever it is rebound.
                imageViewBullet.setColorFilter(
                    Color.rgb(Random.nextInt(256), Random.nextInt(256), Random.nextInt(256)),
                    PorterDuff.Mode.SRC_IN
                )
                nameWatcher = object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        signerPojo.signerName = editTextName.text.toString()
                    }

                    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                }
                editTextName.addTextChangedListener(nameWatcher)

            }
        }
    }

    /**
     * Moves an entry by swapping neighbours one step at a time, which keeps the other entries in
     * order. For example, moving from 0 to 2 on [A,B,C] swaps 0-1 and then 1-2, giving [B,C,A].
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        Log.e("onItemMove","Called")
        if(isOpen){
            return
        }
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(signerList, i, i + 1)
            }
        } else {
            // Moving upward, e.g. from 2 to 0 on [A,B,C], swaps 2-1 and then 1-0, giving [C,A,B].
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(signerList, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Removes the dismissed entry with no minimum-count check; it is skipped only while isOpen is
     * set.
     */
    override fun onItemDismiss(position: Int) {
        Log.e("onItemDismiss","Called")
        if(isOpen){
            return
        }
        signerList.removeAt(position);
        notifyItemRemoved(position);
    }
}
