package com.prilaria.sign.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.prilaria.sign.R
import com.prilaria.sign.models.verifySubscriptionModel.CCReceipentPojo

/**
 * The list is edited in place. Typing writes emails into its items and delete removes them, so the
 * owner reads results from this same list.
 */
class CCReceipientAdapter(var ccReceipient: MutableList<CCReceipentPojo>) : RecyclerView.Adapter<CCReceipientAdapter.CCReceipientHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CCReceipientHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_cc_email, parent, false)
        return CCReceipientHolder(itemView)
    }

    override fun onBindViewHolder(holder: CCReceipientHolder, position: Int) {
        holder.setCCRecipient(ccReceipient.get(position))
    }

    override fun getItemCount(): Int {
        return ccReceipient.size
    }

    inner class CCReceipientHolder(view: View) : RecyclerView.ViewHolder(view){
        // The watcher of the item this row shows now; a recycled row drops it before it shows another.
        private var emailWatcher: TextWatcher? = null

        fun setCCRecipient(ccReceipentPojo: CCReceipentPojo){
            // Rows are recycled, so close any reveal left open by a previous item, without
            // animation, and show this item's email, not the previous item's.
            itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayoutCC).close(false)
            itemView.findViewById<AppCompatEditText>(R.id.editTextEmail).removeTextChangedListener(emailWatcher)
            itemView.findViewById<AppCompatEditText>(R.id.editTextEmail).setText(ccReceipentPojo.email)
            emailWatcher = object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    // Each text change copies the field into the bound item, so there is no
                    // separate save step.
                    ccReceipentPojo.email = itemView.findViewById<AppCompatEditText>(R.id.editTextEmail).text.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            }
            itemView.findViewById<AppCompatEditText>(R.id.editTextEmail).addTextChangedListener(emailWatcher)
            itemView.findViewById<AppCompatButton>(R.id.buttonDelete).setOnClickListener{
                // adapterPosition is read at click time, not bind time, so it stays correct after
                // earlier rows were removed. It is NO_POSITION while the row is on its way out, so
                // a second tap then does nothing.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    ccReceipient.removeAt(adapterPosition)
                    notifyItemRemoved(adapterPosition)
                }
            }
            itemView.findViewById<AppCompatImageView>(R.id.buttonRemove).setOnClickListener{
                // The remove icon slides the row open to expose the delete button.
                itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayoutCC).open(true)
            }
        }
    }
}
