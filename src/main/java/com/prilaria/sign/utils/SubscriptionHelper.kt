/*
 * Wraps a Play BillingClient for subscription products. The caller sets the SKU ids with
 * addProduct, and checkBilling then connects, caches SkuDetails by SKU, and reports existing
 * subscriptions through purchasedCallback. createLaunch starts the purchase flow for one cached
 * SKU and stores the callback that purchasesUpdatedListener reports to. Each path acknowledges
 * purchased but unacknowledged purchases. Calls must run in order: addProduct, then checkBilling,
 * then createLaunch once the details query has returned for that SKU.
 */
package com.prilaria.sign.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.prilaria.sign.activity.settings.BuyMoreActivity

class SubscriptionHelper {
    private var mBillingClient: BillingClient? = null
    var skuList: MutableList<String>? = null
    /**
     * Filled only by a successful querySkuDetails and read by createLaunch; a repeat query
     * overwrites entries with the same SKU.
     */
    private val mSkuDetailsMap = HashMap<String, SkuDetails?>()
    /**
     * Set by createLaunch; while it is null, purchasesUpdatedListener ignores every update.
     */
    private var purchaseProduct: BuyMoreActivity.OnPurchaseProduct? = null

    fun addProduct(products: MutableList<String>) {
        // Keeps the caller's list object itself, so later changes to it affect what is queried.
        skuList = products
    }

    fun checkBilling(
        activity: Context,
        callback: (List<SkuDetails>) -> Unit,
        purchasedCallback: (Boolean) -> Unit
    ) {
        // Each call builds a new client and replaces the stored reference.
        mBillingClient = BillingClient.newBuilder(activity.applicationContext)
            .enablePendingPurchases()
            .setListener { billingResult, list ->
                Log.e("subData:", "2 ${billingResult.responseCode}")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                    for (purchase in list) {
                        Log.e("subData:", "3 ${purchase.purchaseState} ${purchase.isAcknowledged}")
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                            val acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                                    .build()
                            mBillingClient?.acknowledgePurchase(acknowledgePurchaseParams) { pResult ->

                            }
                        }
                    }

                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user canceling the purchase flow.
                    Log.e("Canceled by user", "sub")
                } else {
                    // Handle any other error codes.
                    Log.e("detail", "not found")
                }
            }
            // Only the last listener set on the builder is used.
            .setListener(purchasesUpdatedListener)
            .build()
        // The connection is asynchronous; everything that needs the client runs inside
        // onBillingSetupFinished.
        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                Log.e("subData:", "4 ${responseCode}")
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The details query starts only when skuList is set, and its result reaches
                    // callback asynchronously.
                    skuList?.let {
                        querySkuDetails {
                            callback(it)
                        }
                    } ?: kotlin.run {
                        Log.e("detail", "not found")
                    }
                    // Runs right after the asynchronous details query starts, so purchasedCallback
                    // can fire before callback.
                    val purchasesList =
                        mBillingClient?.queryPurchases(BillingClient.SkuType.SUBS)?.purchasesList
                    // A null or empty list reports false. A non-empty list with no PURCHASED entry
                    // reports neither true nor false.
                    if (!purchasesList.isNullOrEmpty()) {
                        purchasesList.forEach { purchase ->
                            skuList!!.forEach { sku ->
                                skuList?.let { list ->
                                    if (list.contains(sku)) {
                                        Log.e(
                                            "subData:",
                                            "5 ${purchase.purchaseState} ${purchase.isAcknowledged}"
                                        )
                                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                            if (!purchase.isAcknowledged) {
                                                val acknowledgePurchaseParams =
                                                    AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.purchaseToken)
                                                        .build()
                                                mBillingClient?.acknowledgePurchase(
                                                    acknowledgePurchaseParams
                                                ) { _ ->


                                                }
                                            }
                                            purchasedCallback(true)
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        purchasedCallback(false)
                    }
                }
                // The BillingClient is ready. You can query purchases here.
            }

            // Nothing reconnects here; a new checkBilling call builds and connects a new client.
            override fun onBillingServiceDisconnected() {

            }
        })
    }

    /**
     * Property initializers run during construction, so this object already exists when
     * checkBilling passes it to the builder.
     */
    private val purchasesUpdatedListener = object : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(
            billingResult: BillingResult,
            purchases: MutableList<Purchase>?
        ) {
            // Updates that arrive before any createLaunch call are dropped, including their
            // acknowledgement.
            if (purchaseProduct != null) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (purchase in purchases) {
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            if (!purchase.isAcknowledged) {
                                val acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.purchaseToken)
                                        .build()
                                mBillingClient?.acknowledgePurchase(acknowledgePurchaseParams) { _ ->

                                }
                            }
                            // Fires once per PURCHASED entry, right after the acknowledge request
                            // is sent rather than when it completes. PENDING purchases get no
                            // callback.
                            purchaseProduct?.onItemPurchased()
                        }
                    }
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    if (purchaseProduct != null) {
                        purchaseProduct!!.onItemCancel()
                    }
                    // Handle an error caused by a user canceling the purchase flow.
                } else {
                    // Every other response code, for example ITEM_ALREADY_OWNED, reports
                    // onItemFailed.
                    if (purchaseProduct != null) {
                        purchaseProduct!!.onItemFailed()
                    }
                }
            }
        }
    }

    /**
     * The result arrives through purchasesUpdatedListener, not as a return value. The sku must
     * already be in mSkuDetailsMap and the client must be built, or the !! operators throw.
     */
    fun createLaunch(
        sku: String,
        activity: Activity,
        mOnPurchaseProduct: BuyMoreActivity.OnPurchaseProduct
    ) {
        purchaseProduct = mOnPurchaseProduct
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(mSkuDetailsMap[sku]!!)
            .build()
        mBillingClient!!.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Throws if skuList is null. On any response other than OK, the map stays unchanged and
     * callback is never called.
     */
    private fun querySkuDetails(callback: (List<SkuDetails>) -> Unit) {
        skuList!!.forEach {
            Log.e("addProduct", it)
        }
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList!!)
            .setType(BillingClient.SkuType.SUBS)
        mBillingClient?.querySkuDetailsAsync(params.build()) { pBillingResult, skuDetailsList ->
            if (pBillingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Assumes the list is non-null whenever the response is OK.
                for (detail in skuDetailsList!!) {
                    val sku = detail.sku
                    mSkuDetailsMap[sku] = detail
                }

                callback(skuDetailsList)
            }
        }
    }
}

/**
 * Result codes for a purchase attempt: failed, succeeded or cancelled.
 */
const val PURCHASED_FAILED = 0
const val PURCHASED_SUCCESS = 1
const val PURCHASED_CANCEL = 2
