/*
 * Binds item_update_intro pages from two parallel lists: drawable resource ids and texts.
 */
package com.prilaria.sign.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilaria.sign.R
import kotlinx.android.synthetic.main.item_update_intro.view.*

/**
 * The pages of the update intro: page i shows images[i] above message[i].
 */
class UpdateIntroAdapter(var message: MutableList<String>, var images: MutableList<Int>) :
    RecyclerView.Adapter<UpdateIntroAdapter.IntroHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        IntroHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_update_intro, parent, false))

    override fun onBindViewHolder(holder: IntroHolder, position: Int) {
        holder.itemView.imageView.setImageResource(images[position])
        holder.itemView.messageTxt.text = message[position]
    }

    // The count follows message, so images needs at least as many entries, or binding a page
    // throws IndexOutOfBoundsException.
    override fun getItemCount() = message.size

    inner class IntroHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
