/*
 * Shows each entry of a Documents object's sharedDocuments list as one row, with its 1-based
 * number, email, user name, a detail line and a sign view. bindData works out the detail text and
 * whether the sign view shows. It bases that on the mode passed in, the entry's status string, the
 * statuses of the other entries and the stored "email" preference. getTime turns the second-based
 * timestamps into the "Signed on" and "Declined on" texts. Taps on the sign view go to the
 * OnRecyclerViewActivitiesClick listener, which is kept in a var so the owner can replace it.
 */
package com.prilaria.sign.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.prilaria.sign.R
import com.prilaria.sign.interfaces.OnRecyclerViewActivitiesClick
import com.prilaria.sign.models.Documents
import com.prilaria.sign.models.SharedDocument
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Objects

/**
 * Keeps no copy of the list: every count and bind reads documents.sharedDocuments again. That list
 * must be non-null whenever the adapter is attached. Any change to it shows only after the owner
 * calls a notify method.
 */
class DocumentActivityAdapter(
    val mode: Int,
    val documents: Documents,
    var onRecyclerViewActivitiesClick: OnRecyclerViewActivitiesClick
) :
    RecyclerView.Adapter<DocumentActivityAdapter.DocumentActivityViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DocumentActivityViewHolder {
        // attachToRoot is false, so RecyclerView adds the row itself while the row still takes the
        // parent's layout params.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_document_activity,parent,false)
        return DocumentActivityViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DocumentActivityViewHolder, position: Int) {
        // The row order is the list order, because position indexes sharedDocuments directly.
        val sharedDocument = documents.sharedDocuments!![position]
        holder.bindData(sharedDocument)
    }

    override fun getItemCount(): Int {
        return documents.sharedDocuments!!.size
    }

    inner class DocumentActivityViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindData(sharedDocument: SharedDocument){
            val preferences = PreferenceHelper.customPrefs(itemView.context)
            Log.e("mode", mode.toString())
            Log.e("sharedDocument.status", sharedDocument.status.toString())
            // A recycled row may still show another entry's detail, or have it hidden; each entry
            // starts from a shown, empty detail.
            itemView.findViewById<AppCompatTextView>(R.id.textViewDetail).apply { text = ""; visibility = View.VISIBLE }
            // Status "4" entries first get the document's own date, but the mode branches below
            // can replace or hide it. In mode 3 a status "4" entry falls through to the waiting
            // text. In mode 2 it is hidden once any entry has status "3".
            if (Objects.equals(sharedDocument.status, "4")) {
                itemView.findViewById<AppCompatTextView>(R.id.textViewDetail)
                    .setText(" " + getTime(documents.documentDate))
            }
            // Any mode other than 1, 2 or 3 leaves the sign view's visibility as the layout or the
            // previously bound entry left it.
            when (mode) {
                1 -> {
                    itemView.findViewById<AppCompatTextView>(R.id.textViewSign).setVisibility(View.GONE)
                    if (Objects.equals(sharedDocument.status, "2"))
                        itemView.findViewById<AppCompatTextView>(R.id.textViewDetail).setText("Signed on " + getTime(sharedDocument.signedAt))
                }
                2 -> {
                    // The test covers the whole list, not just this entry. Once any entry has
                    // status "3", every mode 2 row hides the sign view, and only status "2" and
                    // "3" rows keep a detail line.
                    if (documents.sharedDocuments?.filter { document -> document.status == "3" }?.isNotEmpty() == true) {
                        itemView.findViewById<AppCompatTextView>(R.id.textViewSign).setVisibility(View.GONE)
                        if (Objects.equals(sharedDocument.status, "2")) {
                            itemView.findViewById<AppCompatTextView>(R.id.textViewDetail)
                                .setText("Signed on " + getTime(sharedDocument.signedAt))
                        } else if (sharedDocument.status == "3") {
                            itemView.findViewById<AppCompatTextView>(R.id.textViewDetail)
                                .setText("Declined on " + getTime(sharedDocument.declinedAt))
                        } else {
                            itemView.findViewById<AppCompatTextView>(R.id.textViewDetail).visibility =
                                View.GONE
                        }
                    } else {
                        // The sign view shows only on the row whose email equals the stored email,
                        // ignoring case. With nothing stored, the default "0" is compared instead.
                        val email = preferences.getString("email", "0")
                        JLog.e("PreferenceHelper get", "Key = email , value = $email")
                        if (email.equals(sharedDocument.email, true))
                            itemView.findViewById<AppCompatTextView>(R.id.textViewSign)
                                .setVisibility(View.VISIBLE)
                        else
                            itemView.findViewById<AppCompatTextView>(R.id.textViewSign)
                                .setVisibility(View.GONE)
                        // Statuses other than "0", "1" and "2" keep the detail set above: the
                        // document date for status "4", and empty text otherwise.
                        if (Objects.equals(sharedDocument.status, "2"))
                            itemView.findViewById<AppCompatTextView>(R.id.textViewDetail)
                                .setText("Signed on " + getTime(sharedDocument.signedAt))
                        else if (Objects.equals(sharedDocument.status, "0") || Objects.equals(
                                sharedDocument.status, "1"
                            )
                        ) {
                            itemView.findViewById<AppCompatTextView>(R.id.textViewDetail)
                                .setText(R.string.waiting_for_signature)
                        }
                    }
                }
                3 -> {
                    itemView.findViewById<AppCompatTextView>(R.id.textViewSign)
                        .setVisibility(View.GONE)
                    if (Objects.equals(sharedDocument.status, "2"))
                        itemView.findViewById<AppCompatTextView>(R.id.textViewDetail)
                            .setText("Signed on " + getTime(sharedDocument.signedAt))
                    else if (Objects.equals(sharedDocument.status, "3"))
                        itemView.findViewById<AppCompatTextView>(R.id.textViewDetail)
                            .setText("Declined on " + getTime(sharedDocument.declinedAt))
                    else {
                        // Checks only the entries before this one. If any of them has status "3",
                        // the detail is hidden, and the setText below leaves it hidden. For
                        // example, with status "3" at position 1, pending rows at positions 2 and
                        // 3 show no detail, while a pending row at position 0 runs no loop steps
                        // and shows the waiting text.
                        for(i in 0 until adapterPosition){
                            if(Objects.equals(documents.sharedDocuments?.get(i)?.status, "3")){
                                itemView.findViewById<AppCompatTextView>(R.id.textViewDetail).visibility = View.GONE
                            }
                        }
                        itemView.findViewById<AppCompatTextView>(R.id.textViewDetail)
                            .setText(R.string.waiting_for_signature)
                    }

                }
            }
            // Adding one gives 1-based numbering, so the row at position 0 shows "1".
            itemView.findViewById<AppCompatTextView>(R.id.textViewActivity).setText((adapterPosition+1).toString())
            val email = preferences.getString("email", "0")
            JLog.e("PreferenceHelper get", "Key = email , value = $email")
            // The comparison ignores case, and a match appends " (You)" to the shown email.
            if(email.equals(sharedDocument.email, true))
                itemView.findViewById<AppCompatTextView>(R.id.textViewMail).setText(sharedDocument.email + " (You)")
            else
                itemView.findViewById<AppCompatTextView>(R.id.textViewMail).setText(sharedDocument.email)
            itemView.findViewById<AppCompatTextView>(R.id.textViewName).setText(sharedDocument.userName)
            // Each bind sets a new listener, replacing the one a recycled row carried. It passes
            // an empty string, so the callback is given nothing that identifies the entry.
            itemView.findViewById<AppCompatTextView>(R.id.textViewSign).setOnClickListener{
                onRecyclerViewActivitiesClick.onSignClick("")
            }
        }

        // Formats a Unix timestamp given in seconds; empty input gives an empty string.
        private fun getTime(timestamp: String?): String {
            if(timestamp != null && timestamp.isNotEmpty()) {
                val calendar = Calendar.getInstance(Locale.ENGLISH)
                // Timestamps are in seconds and are multiplied by 1000 to get milliseconds, so
                // "90" becomes 90000. A non-numeric string makes toLong throw
                // NumberFormatException. The formatter uses the default locale and time zone,
                // because the Locale.ENGLISH given to Calendar does not reach SimpleDateFormat.
                calendar.timeInMillis = timestamp.toLong() * 1000
                return SimpleDateFormat(
                    "MMM d yyyy 'at' hh:mm a").format(calendar.time
                )
            } else{
                return ""
            }
        }
    }
}
