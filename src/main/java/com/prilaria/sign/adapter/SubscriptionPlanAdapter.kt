/*
 * Binds each SkuDetails title to an item_subscription_plan row; the click listener is set once per
 * holder in init, and rebinding only changes the title.
 */
package com.prilaria.sign.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.prilaria.sign.R
import com.prilaria.sign.activity.settings.BuyMoreActivity
import kotlinx.android.synthetic.main.item_subscription_plan.view.*

/**
 * One row per plan, showing its title; a tap gives the listener the plan's position.
 */
class SubscriptionPlanAdapter(
    var plans: MutableList<SkuDetails>,
    private val listener: BuyMoreActivity.OnRecyclerViewItemClick
) : RecyclerView.Adapter<SubscriptionPlanAdapter.PlanHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PlanHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subscription_plan, parent, false))

    override fun onBindViewHolder(holder: PlanHolder, position: Int) {
        holder.itemView.titleTxt.text = plans[position].title
    }

    override fun getItemCount() = plans.size

    inner class PlanHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Read at tap time, so a recycled holder reports the row it now shows; it is
            // RecyclerView.NO_POSITION while the row has no position.
            itemView.setOnClickListener { listener.onItemSelect(adapterPosition, it) }
        }
    }
}
