/*
 * Runs a subscription purchase screen that auto-scrolls a four-image pager, styles its title and
 * links from Firebase Remote Config, and lists billing products for purchase. onCreate wires the
 * click handlers and the pager. It starts a Timer that posts a page-advance runnable to the main
 * thread every 3 seconds after a 500 ms delay, then loads plans and applies the remote config
 * values. Plan loading reads a comma-separated product list from remote config, asks
 * SubscriptionHelper for details, and fills a RecyclerView whose item taps launch a purchase. A
 * successful purchase stores "is_user_subscribe" as true in prefs and closes the screen; onDestroy
 * cancels the timer.
 */
package com.prilaria.sign.activity.settings

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.SkuDetails
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.adapter.SubscriptionPlanAdapter
import com.prilaria.sign.databinding.PagerImageviewLayoutBinding
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.RemoteConfig
import com.prilaria.sign.utils.SubscriptionHelper
import com.prilaria.sign.utils.showSnakbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

class BuyMoreActivity : BaseActivity() {
    /**
     * Index in planList of the most recently tapped plan; its sku is what gets passed to the
     * purchase flow.
     */
    var selectedPosition = 0
    /**
     * Timer tasks run on the timer's own background thread, so the scheduled task only posts work
     * to the main-thread handler instead of touching views itself.
     */
    private val timer = Timer()
    private val DELAY_MS: Long = 500 //delay in milliseconds before task is to be executed
    private val PERIOD_MS: Long = 3000 // time in milliseconds between successive task executions.
    var subscriptionHelper: SubscriptionHelper? = null
    private val TAG = javaClass.simpleName
    private var mFirebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    private lateinit var subscriptionPlanAdapter: SubscriptionPlanAdapter
    private var isSubscriptionActive = false

    private var plan = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_more)
        Log.e(TAG, "onCreate: ");

        (findViewById<ImageView>(R.id.backImg)).setOnClickListener {
            onBackPressed()
        }
        (findViewById<TextView>(R.id.tvTermsOfUse)).setOnClickListener {
            val intent = Intent(this, TermsOfServiceActivity::class.java)
            // The URL comes from the tapped view's tag and the screen header from its displayed
            // text; the cast requires the tag to be a String.
            intent.putExtra("url", it.tag as String)
            intent.putExtra("header", (findViewById<TextView>(R.id.tvTermsOfUse)).text as String)
            startActivity(intent)
        }
        (findViewById<TextView>(R.id.tvPrivacyPolicy)).setOnClickListener {
            val intent = Intent(this, TermsOfServiceActivity::class.java)
            intent.putExtra("url", it.tag as String)
            intent.putExtra("header", (findViewById<TextView>(R.id.tvPrivacyPolicy)).text as String)
            startActivity(intent)
        }
        (findViewById<TextView>(R.id.tvMore)).setOnClickListener {
            startActivity(Intent(this, MorePurchaseActivity::class.java))
        }

        /**
         * Pager Adapter for the image view pager
         */
        (findViewById<ViewPager>(R.id.viewpager)).adapter = BuyMorePagerAdapter()

        (findViewById<TabLayout>(R.id.dotsIndicator)).setupWithViewPager(findViewById(R.id.viewpager))

        //After setting the adapter use the timer
        val handler = Handler()
        // Wraps from the last page back to the first, otherwise advances one page with animation;
        // with four images, item 3 goes to 0 and item 1 goes to 2.
        val Update = Runnable {
            if ((findViewById<ViewPager>(R.id.viewpager)).getCurrentItem() == images.size-1) {
                (findViewById<ViewPager>(R.id.viewpager)).setCurrentItem(0, true)
            } else {
                (findViewById<ViewPager>(R.id.viewpager)).setCurrentItem((findViewById<ViewPager>(R.id.viewpager)).getCurrentItem() + 1, true)
            }
        }
        // Handler() was created in onCreate on the main thread, so posting Update here moves each
        // page change onto that thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post(Update)
            }
        }, DELAY_MS, PERIOD_MS)

        getSubscriptionPackageDetails()
        setRemoteConfigValues()
    }

    override fun showPushMesage(message: String) {
        showSnakbar(findViewById<ViewPager>(R.id.viewpager), message)
    }

    //Method To Implement Remote Config Values
    private fun setRemoteConfigValues() {
        (findViewById<TextView>(R.id.descTxt)).text = mFirebaseRemoteConfig.getString(RemoteConfig.DESCRIPTION)
        // The title value is read as "key:text,key:size" after any single quotes are stripped. For
        // example, "title:Go Pro,size:24" gives the text "Go Pro" and a 24sp size. If either
        // comma-separated part has no colon, or the comma is missing, get(1) throws.
        var titleLable = mFirebaseRemoteConfig.getString(RemoteConfig.TITLE)
        Log.e("before titleLable", titleLable)
        if (titleLable.contains("'")) {
            titleLable = titleLable.replace("'", "")
        }
        Log.e("after titleLable", titleLable)
        (findViewById<TextView>(R.id.titleTxt)).setTextSize(TypedValue.COMPLEX_UNIT_SP, titleLable.split(",").get(1).split(":").get(1).toFloat())
        (findViewById<TextView>(R.id.titleTxt)).text = titleLable.split(",").get(0).split(":").get(1)

        (findViewById<TextView>(R.id.tvMore)).let {
            // ds_more holds a JSON object that sets the visibility, text, style and optional link
            // of the "more" label.
            setViewFromRC(it, mFirebaseRemoteConfig.getString("ds_more"))
        }

        (findViewById<View>(R.id.privacyPolicyView)).visibility = findViewById<TextView>(R.id.tvPrivacyPolicy).visibility
        (findViewById<View>(R.id.moreView)).visibility = findViewById<TextView>(R.id.tvMore).visibility
    }

    /**
     * getBoolean and getString throw JSONException if "visibility", "text" or "textStyle" is
     * absent; only "link" is optional. "italic" and "bold" pick those styles and any other value
     * gives normal, always applied on top of the current typeface.
     */
    private fun setViewFromRC(textView: TextView, value: String) {
        Log.e(TAG, "setViewFromRC() called with: textView = ${textView.text}, value = $value")
        val jsonObject = JSONObject(value)
        if (jsonObject.getBoolean("visibility"))
            textView.visibility = View.VISIBLE
        else
            textView.visibility = View.GONE
        textView.text = jsonObject.getString("text")
        if (jsonObject.getString("textStyle") == "italic")
            textView.setTypeface(textView.typeface, Typeface.ITALIC)
        else if (jsonObject.getString("textStyle") == "bold")
            textView.setTypeface(textView.typeface, Typeface.BOLD)
        else
            textView.setTypeface(textView.typeface, Typeface.NORMAL)

        if (jsonObject.has("link"))
            // The link is stored as the view's tag so a click listener can read it later as the
            // URL.
            textView.tag = jsonObject.getString("link")
    }

    /**
     * Pager adapter class
     */
    inner class BuyMorePagerAdapter : PagerAdapter() {

        /**
         * A new binding is inflated for each page. Its root view is both added to the container
         * and returned as the page key, which is what the identity check in isViewFromObject
         * relies on.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val binding = PagerImageviewLayoutBinding.inflate(layoutInflater)
            binding.imageView.setImageDrawable(images[position])
            container.addView(binding.root)
            return binding.root
        }

        /**
         * The object received here is the root view returned by instantiateItem, so it can be cast
         * and removed directly.
         */
        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }

        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return `object` === view
        }
    }

    /**
     * Because the array is lazy, getDrawable runs on first access rather than during construction.
     * Its four entries set getCount and the wrap point in the auto-scroll runnable.
     */
    private val images: Array<Drawable?> by lazy {
        arrayOf<Drawable?>(
            getDrawable(R.drawable.buy_more_bg),
            getDrawable(R.drawable.buy_more_bg2),
            getDrawable(R.drawable.buy_more_bg3),
            getDrawable(R.drawable.buy_more_bg4)
        )
    }

    /**
     * Cancelling stops the background task from scheduling further page changes once the activity
     * is gone.
     */
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    // Subscription plans loaded from billing
    var planList = mutableListOf<SkuDetails>()
    private var bestValueIndex = -1

    private fun getSubscriptionPackageDetails() {
        subscriptionHelper = SubscriptionHelper()
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val productsValue: String = mFirebaseRemoteConfig.getString(RemoteConfig.ALL_PRODUCTS)
        // Only the outer whitespace of the whole string is trimmed, so "a, b" yields the ids "a"
        // and " b".
        subscriptionHelper!!.addProduct(productsValue.trim().split(",").toMutableList())
        showProgressDialog(this)
        // checkBilling takes two callbacks: the first receives the product details list and the
        // second a boolean purchase state.
        subscriptionHelper!!.checkBilling(
            this,
            { productList ->
                hideProgressDialog()
                // planList is appended to and never cleared, so each delivery of products adds to
                // what is already listed.
                planList.addAll(productList)
                Log.e("count", "${planList.size} found")
                // runOnUiThread makes the adapter creation and RecyclerView update happen on the
                // main thread, whichever thread delivered the callback.
                runOnUiThread {
                    subscriptionPlanAdapter =
                        SubscriptionPlanAdapter(
                            planList,
                            object : OnRecyclerViewItemClick {
                                override fun onItemSelect(position: Int, view: View) {
                                    selectedPosition = position
                                    // Launches the billing flow for the sku at the tapped
                                    // position, with this activity as host.
                                    subscriptionHelper!!.createLaunch(
                                        planList[selectedPosition].sku,
                                        this@BuyMoreActivity,
                                        object : OnPurchaseProduct {
                                            // On success the subscription flag is saved before the
                                            // screen closes, so later reads of "is_user_subscribe"
                                            // see true.
                                            override fun onItemPurchased() {
                                                PreferenceHelper.set(
                                                    prefs, "is_user_subscribe",
                                                    true
                                                )
                                                finish()
                                            }

                                            // Cancellation and failure leave the screen open with
                                            // the plan list unchanged.
                                            override fun onItemCancel() {
                                            }

                                            override fun onItemFailed() {

                                            }
                                        })
                                }
                            })
                    (findViewById<RecyclerView>(R.id.recyclerViewProduct)).adapter =
                        subscriptionPlanAdapter
                    (findViewById<RecyclerView>(R.id.recyclerViewProduct)).smoothScrollToPosition(0)

                }
            },
            count@{ isPurchaseDone ->
                if (isPurchaseDone) {
                    // Only a true result saves the flag and closes the screen; a false result does
                    // nothing here.
                    isSubscriptionActive = isPurchaseDone
                    PreferenceHelper.set(prefs, "is_user_subscribe", true)
                    finish()
                    return@count
                }
            })
    }

    /**
     * Outcome callbacks handed to SubscriptionHelper.createLaunch; exactly one of them is expected
     * per launch.
     */
    interface OnPurchaseProduct {
        fun onItemPurchased()
        fun onItemCancel()
        fun onItemFailed()
    }

    /**
     * Lets the plan adapter report a tap back to the activity; the first argument carries the
     * tapped position despite its name.
     */
    interface OnRecyclerViewItemClick {
        fun onItemSelect(adapter: Int, view: View)
    }
}
