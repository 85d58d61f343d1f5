/*
 * Lists Drive files by name and reports taps back through OnRecyclerViewItemSelect. The adapter
 * reads driveFiles at count and bind time, so the owner must notify it after changing or replacing
 * that list. Each tap reports the row's position and the view that was tapped.
 */
package com.prilaria.sign.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.prilaria.sign.R
import com.prilaria.sign.models.DriveFileModel
import com.prilaria.sign.utils.OnRecyclerViewItemSelect

class DriveFileAdapter(
    var driveFiles: ArrayList<DriveFileModel>,
    var onRecyclerViewItemSelect: OnRecyclerViewItemSelect
) :
    RecyclerView.Adapter<DriveFileAdapter.DriveHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriveHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_drive_files, parent, false)
        return DriveHolder(itemView)
    }

    override fun onBindViewHolder(holder: DriveHolder, position: Int) {
        val driveFileModel = driveFiles[position]
        holder.setDriveData(driveFileModel)
    }

    override fun getItemCount(): Int {
        return driveFiles.size
    }

    inner class DriveHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        fun setDriveData(driveFileModel: DriveFileModel){
            itemView.findViewById<AppCompatTextView>(R.id.textViewPdfName).setText(driveFileModel.driveFileName)
            // The position is read when the tap happens, not when the row is bound, so it follows
            // the row after moves. Here the view passed on is the whole row.
            itemView.setOnClickListener{
                onRecyclerViewItemSelect.onItemSelect(adapterPosition, it)
            }
            // A clickable child takes its own taps, so the name view needs its own listener. The
            // position reported is the same as for the row, but the view passed is the name text
            // view.
            itemView.findViewById<AppCompatTextView>(R.id.textViewPdfName).setOnClickListener{
                onRecyclerViewItemSelect.onItemSelect(adapterPosition, it)
            }
        }
    }
}
