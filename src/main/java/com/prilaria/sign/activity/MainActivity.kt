/*
 * Hosts the app's five-tab main screen and gates it on subscription state. At creation it stores
 * the messaging token, fetches remote config, builds the pager and tabs, requests permissions,
 * starts an Evernote note search and verifies the user's subscription with the backend. Remote
 * config decides whether billing is consulted: when the pro flag is off, a billing client is
 * created and a purchased subscription sets isSubscribe, which both pager and tab listeners read
 * on every change. A main-thread handler re-posts the rating prompt on a fixed interval until the
 * user answers it. Activity results, picked photos and Evernote login results are relayed to the
 * hosted fragments.
 */
package com.prilaria.sign.activity

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.prilaria.sign.R
import com.prilaria.sign.activity.settings.BuyMoreActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.databinding.CustomHomeTabLayoutBinding
import com.prilaria.sign.evernote.task.FindNotesTask
import com.prilaria.sign.fragments.mainPages.HomeMainPageFragment
import com.prilaria.sign.fragments.mainPages.ImportMainPageFragment
import com.prilaria.sign.fragments.mainPages.SettingsMainPageFragment
import com.prilaria.sign.fragments.mainPages.SignMainPageFragment
import com.prilaria.sign.models.verifySubscriptionModel.VerifyUserSubscriptionModel
import com.prilaria.sign.utils.FacebookLoginUtils
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.RemoteConfig
import com.prilaria.sign.utils.RunTimePermission
import com.prilaria.sign.utils.ViewPagerAdapter
import com.prilaria.sign.utils.isshowingRateing
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showRatingDialog
import com.prilaria.sign.utils.showSnakbar
import com.evernote.client.android.login.EvernoteLoginFragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.spaceo.multipleimagepicker.PhotoPickerFragment
import kotlinx.android.synthetic.main.activity_main.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the photo-picker and Evernote login callbacks only to forward their results to the
 * import page when it is visible.
 */
class MainActivity : BaseActivity(), PhotoPickerFragment.Callback,
    EvernoteLoginFragment.ResultCallback {

    private val TAG = javaClass.simpleName
    private var billingClient: BillingClient? = null
    /**
     * Starts true, so every page is open until remote config reports the pro flag as false and
     * billing finds no purchased subscription; while false, only page 0 can be shown.
     */
    private var isSubscribe = true
    val mFacebookLoginUtils: FacebookLoginUtils by lazy { FacebookLoginUtils(this) }
    /**
     * Active-state icons indexed by tab position; this array, mTabsInIcons and mTabsTitle must
     * each hold one entry per fragment added in setViewpager, five in total.
     */
    private val mTabsIcons = intArrayOf(
        R.drawable.home_orange,
        R.drawable.import_orange,
        R.drawable.scan_gray,
        R.drawable.sign_orange,
        R.drawable.setting_orange
    )

    /**
     * Inactive-state icons used for every tab at creation and for any tab being unselected.
     */
    private val mTabsInIcons = intArrayOf(
        R.drawable.home_gray,
        R.drawable.import_gray,
        R.drawable.scan_gray,
        R.drawable.sign_gray,
        R.drawable.setting_gray
    )
    private val mTabsTitle = arrayOf(
        "Home",
        "Import",
        "Scan",
        "Sign",
        "Settings"
    )

    private var mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    /**
     * The position-0 fragment instance, assigned in setViewpager before the pager adapter is
     * built.
     */
    var homePageFragment: HomeMainPageFragment? = null
    /**
     * The page the pager snaps back to when a selection is refused or page 2 is chosen; it is
     * written only for pages the user is allowed to stay on.
     */
    private var lastPage = 0
    /**
     * The rating dialog currently returned by the utility, checked so a second prompt is never
     * stacked over a visible one.
     */
    private var mRateingDialog: Dialog? = null

    /**
     * Bound to the main looper, so the periodic rating task runs on the UI thread and can show a
     * dialog.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Filled from the backend response in VerifyUserSubscription and also saved to preferences
     * under the same key.
     */
    private var is_expired: Boolean = false
    fun is_expired(): Boolean {
        return is_expired
    }

    fun set_expired(is_expired: Boolean) {
        this.is_expired = is_expired
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The token arrives asynchronously; commit writes it synchronously, and any exception from
        // reading the task result is swallowed so startup continues.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            try {
                if (task.isSuccessful) {
                    PreferenceHelper.customPrefs(this).edit()
                        .putString("fcmtoken", task.result)
                        .commit()
                }
            } catch (e: Exception) {
            }
        })
        // Both push extras are only logged here and may be null when the activity is started
        // without them.
        val mPushEmail = intent.getStringExtra("email")

        val mDocumentId = intent.getStringExtra("document_id")
        Log.e("push_email", Gson().toJson(mPushEmail))
        Log.e("push_document_id", Gson().toJson(mDocumentId))

        // The fetch completes asynchronously, so the pager built next works with isSubscribe still
        // true until the remote flag arrives.
        getFirebaseRemoteConfig()
        setViewpager()

        // One prompt check at launch, then the repeating timer starts; with ratingDialogTime at
        // 300000 ms the next check comes five minutes later.
        showRatingDialog("rate_app_open", true)
        mainHandler.postDelayed(ratingDialogTask, ratingDialogTime)
        // Both listener callbacks are empty, so the request only prompts the user; the scan flow
        // asks again before opening the camera.
        runtimePermission.requestPermission(
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            object : RunTimePermission.RunTimePermissionListener {
                override fun permissionGranted() {
                }

                override fun permissionDenied() {

                }
            })

        FindNotesTask(
            0,
            100,
            null,
            null,
            null
        ).start(
            this@MainActivity
        )

        // Runs after the UI is built because it shows a progress dialog and may report into
        // mainRL.
        VerifyUserSubscription()

    }

    override fun showPushMesage(message: String) {
        viewpager.showSnakbar(message)
    }

    /**
     * Sends the stored user id to the backend and records expiry and plan from the reply; a
     * missing id is sent as 0.
     */
    private fun VerifyUserSubscription() {

        showProgressDialog(this@MainActivity)

        val userId: Int = prefs.getInt("pk_user_id", 0)
        JLog.e("PreferenceHelper get", "Key = pk_user_id , value = $userId")
                APIManager.getAPIService().verifyUserSubscription(nullSafe(userId))
                    .enqueue(object : Callback<VerifyUserSubscriptionModel> {
                        override fun onFailure(
                            call: Call<VerifyUserSubscriptionModel>,
                            t: Throwable
                        ) {

                            JLog.d(TAG, "response: " + t.message)
                            hideProgressDialog()

                            if (mainRL != null) mainRL.showSnakbar(getString(R.string.api_error_msg))
                        }

                        override fun onResponse(
                            call: Call<VerifyUserSubscriptionModel>,
                            response: Response<VerifyUserSubscriptionModel>
                        ) {

                            hideProgressDialog()
                            JLog.e(TAG, "response!!.body().message")

                            try {
                                // 200 is the only status that updates state; a null body throws at
                                // the first !! and lands in the catch below, leaving earlier
                                // values in place.
                                if (response.code() == 200) {
                                    set_expired(response.body()!!.dataDict.isExpired)
                                    PreferenceHelper.set(prefs, "is_expired", response.body()!!.dataDict.isExpired)
                                    PreferenceHelper.set(prefs, "plan", response.body()!!.dataDict.plan)
                                } else if (response.code() == 203) {
                                    showMessage(this@MainActivity, "Authentication Failed.")
                                } else {
                                    mainRL.showSnakbar(getString(R.string.api_error_msg))
                                }
                            } catch (e: Exception) {
                                Log.e(
                                    "res",
                                    "MainAct error " + e.localizedMessage
                                )
                            }
                        }
                    })

    }

    /**
     * Applies default settings and the XML defaults, then fetches with a zero cache interval so
     * every launch asks the server instead of reusing a cached result.
     */
    private fun getFirebaseRemoteConfig() {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.firebase_defaults)
        // Copies the default or previously activated values into preferences right away, before
        // the network fetch finishes.
        setRemoteConfigValues()
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                mFirebaseRemoteConfig.activate()
                isSubscribe = mFirebaseRemoteConfig.getBoolean(RemoteConfig.IS_APP_PRO)
                // Billing is only set up when the pro flag is false; with it true, isSubscribe
                // stays true and no billing client exists.
                if (!isSubscribe)
                    initInApp()
                // The stored value is isSubscribe as it stands after the flag is read, kept under
                // the key "is_app_free".
                PreferenceHelper.set(prefs, "is_app_free", isSubscribe)
                Log.e(TAG, "getFirebaseRemoteConfig: " + mFirebaseRemoteConfig.getString("ds_title"))
            }
            // Runs whether or not the fetch succeeded, so the preferences always hold the latest
            // values the config object can return.
            setRemoteConfigValues()
        }
    }

    /**
     * Mirrors five remote string values into preferences, presumably so they can be read without
     * the config instance.
     */
    private fun setRemoteConfigValues() {
        PreferenceHelper.set(prefs, "ds_showOffer", mFirebaseRemoteConfig.getString("ds_showOffer"))
        PreferenceHelper.set(prefs, "ds_forceCloseApp", mFirebaseRemoteConfig.getString("ds_forceCloseApp"))
        PreferenceHelper.set(prefs, "ds_offerProduct", mFirebaseRemoteConfig.getString("ds_offerProduct"))
        PreferenceHelper.set(prefs, "ds_boxPriceConfig", mFirebaseRemoteConfig.getString("ds_boxPriceConfig"))
        PreferenceHelper.set(prefs, "ds_trialTextConfig", mFirebaseRemoteConfig.getString("ds_trialTextConfig"))
    }

    private fun setViewpager() {
        // Reset on every creation of this screen, before any page is built.
        PreferenceHelper.set(prefs, "Send For Signature Enable", false)
        homePageFragment = HomeMainPageFragment.newInstance(0)
        val mAdapter = ViewPagerAdapter(supportFragmentManager)
        mAdapter.addFragment(homePageFragment!!)
        mAdapter.addFragment(ImportMainPageFragment.newInstance(1))
        // Position 2 is the Scan tab; onPageSelected always moves the pager away from it, so this
        // page only fills the slot.
        mAdapter.addFragment(HomeMainPageFragment.newInstance(2))
        mAdapter.addFragment(SignMainPageFragment.newInstance(3))
        mAdapter.addFragment(SettingsMainPageFragment.newInstance(4))
        viewpager.adapter = mAdapter
        // Keeps one page on each side of the current one alive.
        viewpager.offscreenPageLimit = 1

        tablayout.setupWithViewPager(viewpager)
        // Every tab starts with the inactive icon and gray text from getCustomTab.
        for (i in 0 until tablayout.tabCount) {
            tablayout.getTabAt(i)!!.customView = getCustomTab(i)
        }
        // setupWithViewPager has already selected tab 0 before the listener below is attached, so
        // onTabSelected never fires for it and its active look must be set by hand here.
        tablayout.getTabAt(0)!!.customView!!
            .findViewById<ImageView>(R.id.tabIconImg)
            .setImageResource(mTabsIcons[0])
        tablayout.getTabAt(0)!!.customView!!
            .findViewById<TextView>(R.id.tabTxt)
            .setTextColor(
                ContextCompat.getColor(
                    this@MainActivity,
                    R.color.colorPrimary
                )
            )

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Chooses between refusing the page, launching the scanner for page 2, or accepting
            // the page and remembering it in lastPage.
            override fun onPageSelected(position: Int) {
                // Without a subscription any page but 0 is refused, e.g. a swipe from 0 to 1 calls
                // setCurrentItem(0) and lastPage stays 0.
                if (!isSubscribe && position != 0) {
                    Log.e(TAG, "onPageSelected: 1")
                    viewpager.setCurrentItem(lastPage, false)
                } else if (position == 2) {
                    Log.e(TAG, "onPageSelected: 2")

                    if (isSubscribe) {
                        // The pager returns to the previous page first, so leaving the scanner
                        // shows the page the user came from.
                        viewpager.setCurrentItem(lastPage, false)
                        Log.e(TAG, "onPageSelected: 3")
                        runtimePermission.requestPermission(
                            arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            object : RunTimePermission.RunTimePermissionListener {
                                // The scanner opens only after the permission helper reports every
                                // requested permission granted; a denial leaves the user on
                                // lastPage with nothing shown.
                                override fun permissionGranted() {
                                    startActivity(
                                        Intent(
                                            this@MainActivity,
                                            ScanCameraActivity::class.java
                                        )
                                    )
                                }

                                override fun permissionDenied() {

                                }
                            })
                    }
                } else {
                    // Only accepted pages reach here, so lastPage never holds 2 or a page blocked
                    // by the subscription check.
                    lastPage = position
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Restores the inactive look only while subscribed; in the free state the single
            // reachable tab keeps its active colours.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (isSubscribe){
                    JLog.e(TAG, "onTabUnselected: 1")
                    tab.customView!!
                        .findViewById<ImageView>(R.id.tabIconImg)
                        .setImageResource(mTabsInIcons[tab.position])
                    tab.customView!!
                        .findViewById<TextView>(R.id.tabTxt)
                        .setTextColor(
                            ContextCompat.getColor(
                                this@MainActivity,
                                R.color.disbale_gray
                            )
                        )
                }

            }

            // While subscribed any tab is highlighted; otherwise a non-zero tab opens
            // BuyMoreActivity and returns before recolouring, while onPageSelected moves the pager
            // back.
            override fun onTabSelected(tab: TabLayout.Tab) {

                if (isSubscribe) {
                    JLog.e(TAG, "onTabSelected: 3")
                    if (tab.position != 2) {
                        JLog.e(TAG, "onTabSelected: 4")
                    }
                    JLog.e(TAG, "onTabSelected: 5")
                    tab.customView!!
                        .findViewById<ImageView>(R.id.tabIconImg)
                        .setImageResource(mTabsIcons[tab.position])
                    tab.customView!!
                        .findViewById<TextView>(R.id.tabTxt)
                        .setTextColor(
                            ContextCompat.getColor(
                                this@MainActivity,
                                R.color.colorPrimary
                            )
                        )
                }else{
                    // Only the home tab is available without a subscription
                    if (tab.position != 0){
                        JLog.e(TAG, "onTabSelected: 1")
                        startActivity(Intent(this@MainActivity, BuyMoreActivity::class.java))
                        JLog.e(TAG, "onTabSelected: 2")
                        return
                    }
                    JLog.e(TAG, "onTabSelected: 3")
                    if (tab.position != 2) {
                        JLog.e(TAG, "onTabSelected: 4")
                    }
                    JLog.e(TAG, "onTabSelected: 5")
                    tab.customView!!
                        .findViewById<ImageView>(R.id.tabIconImg)
                        .setImageResource(mTabsIcons[tab.position])
                    tab.customView!!
                        .findViewById<TextView>(R.id.tabTxt)
                        .setTextColor(
                            ContextCompat.getColor(
                                this@MainActivity,
                                R.color.colorPrimary
                            )
                        )
                }
                // Reached for tab 0 in either state, since the free branch returns early for other
                // tabs.
                if (tab.position == 0)
                    showRatingDialog("rate_home_menu", true)
            }

        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Facebook login gets the result first, then every attached fragment, so a fragment that
        // started its own request also receives it.
        mFacebookLoginUtils.onActivityResult(requestCode, resultCode, data)
        for (fragment in supportFragmentManager.getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The permission helper is given the result first so it can call the listener registered
        // with the matching request.
        runtimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Inflates one tab view with its title from mTabsTitle and the inactive icon from
     * mTabsInIcons; pos must be between 0 and 4.
     */
    private fun getCustomTab(pos: Int): View {
        val binding = CustomHomeTabLayoutBinding.inflate(layoutInflater)
        binding.tabIconImg.setImageResource(mTabsInIcons[pos])
        binding.tabTxt.setTextColor(ContextCompat.getColor(this, R.color.disbale_gray))
        binding.tabTxt.text = mTabsTitle[pos]
        return binding.getRoot()
    }

    /**
     * The joined URI string is only logged; the list itself goes unchanged to each visible import
     * page.
     */
    override fun onImagesPicked(photos: ArrayList<Uri?>) {
        val pickedImage =
            photos.joinToString("\n") { it.toString() }
        JLog.e("pickedImage", pickedImage)
        for (fragment in supportFragmentManager.getFragments()) {
            if (fragment != null && fragment.isVisible) {
                if (fragment is ImportMainPageFragment) {
                    fragment.getURI(photos)
                }
            }
        }
    }

    /**
     * Passes the login outcome to the visible import page; if no import page is visible the result
     * is dropped.
     */
    override fun onLoginFinished(successful: Boolean) {
        if (successful) {
            for (fragment in supportFragmentManager.getFragments()) {
                if (fragment != null && fragment.isVisible) {
                    if (fragment is ImportMainPageFragment) {
                        fragment.evernoteLoginFinished(true)
                    }
                }
            }

        } else {
            for (fragment in supportFragmentManager.getFragments()) {
                if (fragment != null && fragment.isVisible) {
                    if (fragment is ImportMainPageFragment) {
                        fragment.evernoteLoginFinished(false)
                    }
                }
            }
        }

    }

    // Shows the rating prompt again after each rating interval
    private val ratingDialogTask: Runnable = object : Runnable {
        // Re-posts itself after each check, giving one prompt check every ratingDialogTime until
        // showRatingDialog or onDestroy removes it.
        override fun run() {
            showRatingDialog("rate_minutes", true)
            mainHandler.postDelayed(this, ratingDialogTime)
        }
    }

    override fun onResume() {

        // A billing client exists only when remote config reported the pro flag false, so this
        // rechecks purchases each time the user returns, e.g. after buying on BuyMoreActivity.
        if (billingClient != null && !mFirebaseRemoteConfig.getBoolean(RemoteConfig.IS_APP_PRO)) {
            isSubscribe = hasPurchasedSubscription()
            PreferenceHelper.set(prefs, "is_user_subscribe", hasPurchasedSubscription())
        }
        showRatingDialog("review_scan_document", false)
        super.onResume()
    }

    /**
     * 5 * 60 * 1000 = 300000 milliseconds.
     */
    private val ratingDialogTime: Long = 5 * 60 * 1000

    /**
     * Asks the billing client for subscription purchases and returns true if any is PURCHASED; a
     * null or empty list gives false through the == true comparison. Requires billingClient to be
     * non-null.
     */
    private fun hasPurchasedSubscription(): Boolean =
        billingClient!!.queryPurchases(BillingClient.SkuType.SUBS).purchasesList
            ?.any { it.purchaseState == Purchase.PurchaseState.PURCHASED } == true

    private fun initInApp() {

        showProgressDialog(this)
        // Pending purchases are enabled and the purchase listener is empty, so purchase state is
        // only read via hasPurchasedSubscription.
        billingClient =
            BillingClient.newBuilder(this).enablePendingPurchases()
                .setListener { billingResult, purchases -> }.build()
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Runs for any setup result, then hides the progress dialog shown at the start of
                // initInApp.
                isSubscribe = hasPurchasedSubscription()
                PreferenceHelper.set(prefs, "is_user_subscribe", hasPurchasedSubscription())
                hideProgressDialog()
            }

            override fun onBillingServiceDisconnected() {
            }

        })

    }

    /**
     * Removing the callbacks stops the repeating rating task from firing after the activity is
     * gone; "rate_home_menu" is reset to 0 at the same time.
     */
    override fun onDestroy() {
        if (billingClient != null)
            billingClient!!.endConnection()
        PreferenceHelper.set(prefs, "rate_home_menu", 0)
        mainHandler.removeCallbacks(ratingDialogTask)
        super.onDestroy()
    }

    /**
     * Shows the rating prompt only when none is visible, the user has not answered before, and
     * isshowingRateing allows it for fromTag.
     */
    fun showRatingDialog(fromTag: String, isRating: Boolean) {
        if (mRateingDialog == null || !mRateingDialog!!.isShowing()) {
            val mIsRate = prefs.getBoolean("rate_given", false)
            JLog.e("PreferenceHelper get", "Key = rate_given , value = $mIsRate")
            if (!mIsRate && isshowingRateing(this, fromTag)) {
                // The repeating timer is paused while the dialog is up and restarted or stopped by
                // the dialog's answer.
                mainHandler.removeCallbacks(ratingDialogTask)
                mRateingDialog = showRatingDialog(this,
                    { data: Boolean ->
                        if (data) {
                            // A true answer restarts the five-minute cycle and keeps "rate_given"
                            // false, so later triggers may prompt again.
                            mainHandler.postDelayed(ratingDialogTask, ratingDialogTime)
                            PreferenceHelper.set(prefs, "rate_given", false)
                        } else {
                            // A false answer stops the timer and marks "rate_given" true, which
                            // blocks every later prompt through the check above.
                            mainHandler.removeCallbacks(ratingDialogTask)
                            PreferenceHelper.set(prefs, "rate_given", true)
                        }
                    }) { }

            }
        }
    }

    /**
     * Opens the app's store page using the package name, trying the market scheme first.
     */
    private fun redirectOnPlayStore() {
        val appPackageName = packageName // getPackageName() from Context or Activity object
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            // Used when no installed app handles the market scheme; the same package id is opened
            // as a web page.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }
}
