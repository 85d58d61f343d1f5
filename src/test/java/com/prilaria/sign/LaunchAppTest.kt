/*
 * Drives the real start path through AppRunner on a 360 by 640 dp xhdpi screen, printing where
 * each start lands and saving screenshots. The tests share the static list of test purchases, so
 * that list is emptied after each test.
 */
package com.prilaria.sign

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.prilaria.sign.activity.MainActivity
import com.prilaria.sign.activity.OnBoardActivity
import com.prilaria.sign.activity.ScanCameraActivity
import com.prilaria.sign.utils.PreferenceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import androidx.viewpager.widget.ViewPager
import android.Manifest
import android.os.Looper
import com.prilaria.sign.activity.SplashActivity
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.google.android.material.tabs.TabLayout

/** The app's start, as a phone runs it: `mvn -B -ntp test -Dtest=LaunchAppTest` prints where it arrived. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchAppTest {
    @After
    fun unpaid() = BillingClient.testPurchases.clear()

    @Test
    fun firstStartOpensOnboarding() {
        val arrived = AppRunner.launch()
        val png = AppRunner.screenshot(arrived)
        println("Arrived at: ${arrived.javaClass.name}; screen: ${png.absolutePath}")
        assertTrue(arrived is OnBoardActivity)
        // One launch counts one app open.
        assertEquals(1, PreferenceHelper.customPrefs(arrived).getInt("rate_app_open", 0))
    }

    @Test
    fun startAfterLoginOpensMainWithItsFiveTabs() {
        // Bought before any start; the guest run finishes the onboarding, so the second launch
        // goes straight to the main screen.
        BillingClient.testPurchases.add(Purchase("test-token", Purchase.PurchaseState.PURCHASED, true))
        AppRunner.guestStart().finish()
        val main = AppRunner.launch() as MainActivity
        val tabs = main.findViewById<TabLayout>(R.id.tablayout)
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(5, tabs.tabCount)
        // The order 1, 3, 4, 0 makes every select move off the current tab, since selecting tab 0
        // first, already shown, would change nothing. Tab 2 opens a screen rather than a page and
        // is checked below.
        val pages = mapOf(1 to "ImportMainPageFragment", 3 to "SignMainPageFragment", 4 to "SettingsMainPageFragment", 0 to "HomeMainPageFragment")
        for ((i, page) in pages) {
            tabs.getTabAt(i)!!.select()
            AppRunner.waitFor { pager.currentItem == i }
            println("tab $i -> ${AppRunner.screenshot(main, "MainActivity-tab$i").name}")
            // Exactly one fragment, the tab's own page, may be resumed.
            assertEquals(listOf(page), main.supportFragmentManager.fragments.filter { it.isResumed }.map { it.javaClass.simpleName })
        }
        tabs.getTabAt(2)!!.select()
        assertTrue(AppRunner.next(main) is ScanCameraActivity)
    }

    @Test
    fun backDuringTheSplashOpensNothing() {
        val app = AppRunner.app
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        // Back is pressed before the splash delay ends, then the activity is torn down; idling
        // five seconds, the span launch waits out, shows that no delayed start fires afterwards.
        splash.get().onBackPressed()
        splash.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }
}
