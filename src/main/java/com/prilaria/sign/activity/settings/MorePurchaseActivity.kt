/*
 * Reads the plan ids and the description from Firebase Remote Config, asks SubscriptionHelper for
 * the plans' billing details and lists them. A tap launches the purchase of that plan. A finished
 * purchase and the check for an owned purchase both end in subscribed, which sets
 * is_user_subscribe and finishes.
 */
package com.prilaria.sign.activity.settings

import android.os.Bundle
import android.view.View
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.adapter.SubscriptionPlanAdapter
import com.prilaria.sign.utils.PreferenceHelper.set
import com.prilaria.sign.utils.RemoteConfig
import com.prilaria.sign.utils.SubscriptionHelper
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.android.synthetic.main.activity_more_purchase.*

/**
 * Every plan of Remote Config's product list, from billing; a bought plan, or one already owned,
 * makes the user subscribed and closes the screen.
 */
class MorePurchaseActivity : BaseActivity() {
    private val subscriptionHelper = SubscriptionHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_purchase)
        findViewById<View>(R.id.backImg).setOnClickListener { onBackPressed() }
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        descTxt.text = remoteConfig.getString(RemoteConfig.DESCRIPTION)
        // Only outer whitespace is trimmed: " a,b " gives [a, b], but "a, b" keeps the space in "
        // b".
        subscriptionHelper.addProduct(remoteConfig.getString(RemoteConfig.ALL_PRODUCTS).trim().split(",").toMutableList())
        subscriptionHelper.checkBilling(this, { plans ->
            runOnUiThread {
                recyclerViewProduct.adapter = SubscriptionPlanAdapter(plans.toMutableList(), object : BuyMoreActivity.OnRecyclerViewItemClick {
                    // adapter is the tapped row's position, used to index the same plans list the
                    // adapter shows.
                    override fun onItemSelect(adapter: Int, view: View) = buy(plans[adapter].sku)
                })
            }
        }, { isPurchaseDone -> if (isPurchaseDone) subscribed() })
    }

    private fun buy(sku: String) {
        subscriptionHelper.createLaunch(sku, this, object : BuyMoreActivity.OnPurchaseProduct {
            override fun onItemPurchased() = subscribed()

            // A cancel leaves the screen open and changes nothing.
            override fun onItemCancel() {}

            override fun onItemFailed() = showToast(getString(R.string.purchase_failed))
        })
    }

    private fun subscribed() {
        // Stored before finish is called.
        prefs["is_user_subscribe"] = true
        finish()
    }

    override fun showPushMesage(message: String) {
        showSnakbar(recyclerViewProduct, message)
    }
}
