/*
 * Feeds a RecyclerView one item_onboard row per drawable resource id in images. Binding only sets
 * that id on the row's image view, so the holder keeps no state and a recycled row just gets the
 * new resource.
 */
package com.prilaria.sign.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilaria.sign.R
import kotlinx.android.synthetic.main.item_onboard.view.*

class OnBoardAdapter(var images: List<Int>) : RecyclerView.Adapter<OnBoardAdapter.OnBoardHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnBoardHolder {
        return OnBoardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_onboard,parent,false))
    }

    override fun onBindViewHolder(holder: OnBoardHolder, position: Int) {
        holder.setImage(images[position]);
    }

    override fun getItemCount(): Int {
       return images.size
    }
    inner class OnBoardHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        /**
         * imageRes is a drawable resource id taken straight from images.
         */
        fun setImage(imageRes: Int){
            itemView.imageViewOnBoard.setImageResource(imageRes)
        }
    }
}
