/*
 * Binds each GetDocumentData in documents to an item_home_document row. documents is a plain var
 * with no setter, so whoever swaps it must also notify the adapter. Clicks report the row's
 * position rather than the document, so the listener looks the document up by position.
 */
package com.prilaria.sign.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prilaria.sign.R
import com.prilaria.sign.interfaces.OnRecyclerViewPendingDocumentClick
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.utils.getDate
import kotlinx.android.synthetic.main.item_home_document.view.*

/**
 * Home list rows: thumbnail, name, date and status. A tap on the row reports onDocumentClick, a tap
 * on infoTxt onDocumentDetailClick.
 */
class HomeDocumentAdapter(
    var documents: List<GetDocumentData>,
    val onRecyclerViewPendingDocumentClick: OnRecyclerViewPendingDocumentClick
) : RecyclerView.Adapter<HomeDocumentAdapter.DocumentHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentHolder =
        DocumentHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_document, parent, false))

    override fun onBindViewHolder(holder: DocumentHolder, position: Int) {
        holder.bindData(documents[position])
    }

    override fun getItemCount(): Int = documents.size

    inner class DocumentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * A documentDate that is not a number shows as an empty date.
         */
        fun bindData(document: GetDocumentData) {
            itemView.nameTxt.text = document.name
            // documentDate is epoch seconds.
            itemView.dateTxt.text = document.documentDate.toLongOrNull()?.getDate() ?: ""
            // The first match wins: a document that is waiting for me and has documentType "2"
            // shows "Waiting for me", not "Signed"; any type other than "2" or "3" shows
            // "Original".
            itemView.statusTxt.text = when {
                document.isWaitingForMe == 1 -> "Waiting for me"
                document.isWaitingForOthers == 1 -> "Waiting for others"
                document.documentType == "2" -> "Signed"
                document.documentType == "3" -> "Draft"
                else -> "Original"
            }
            Glide.with(itemView).load(document.thumb).into(itemView.imageView)
            // adapterPosition is read at tap time, so it stays right after rows move; both
            // listeners are set again on each bind.
            itemView.setOnClickListener { onRecyclerViewPendingDocumentClick.onDocumentClick(adapterPosition) }
            itemView.infoTxt.setOnClickListener { onRecyclerViewPendingDocumentClick.onDocumentDetailClick(adapterPosition) }
        }
    }
}
