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
        fun setCCRecipient(ccReceipentPojo: CCReceipentPojo){
            // Rows are recycled, so close any reveal left open by a previous item, without
            // animation.
            itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayoutCC).close(false)
            itemView.findViewById<AppCompatEditText>(R.id.editTextEmail).addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    // Each text change copies the field into the bound item, so there is no
                    // separate save step.
                    ccReceipentPojo.email = itemView.findViewById<AppCompatEditText>(R.id.editTextEmail).text.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
            itemView.findViewById<AppCompatButton>(R.id.buttonDelete).setOnClickListener{
                // adapterPosition is read at click time, not bind time, so it stays correct after
                // earlier rows were removed.
                ccReceipient.removeAt(adapterPosition)
                notifyItemRemoved(adapterPosition)
            }
            itemView.findViewById<AppCompatImageView>(R.id.buttonRemove).setOnClickListener{
                // The remove icon slides the row open to expose the delete button.
                itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayoutCC).open(true)
            }
        }
    }
}
