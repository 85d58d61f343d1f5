/*
 * Each switch is tied to an account key: turning it on calls link and turning it off calls unlink
 * on a CloudAccounts object. onResume redraws every switch from the prefs, so a switch turned on
 * for a sign-in that has not completed shows off again on the next resume.
 */
package com.prilaria.sign.activity.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.evernote.client.android.login.EvernoteLoginFragment
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.widgets.OptionSwitch
import kotlinx.android.synthetic.main.activity_login_cloud_storage.*

/**
 * Cloud storage settings: a switch per cloud account links or unlinks it.
 */
class LoginCloudStorageActivity : BaseActivity(), EvernoteLoginFragment.ResultCallback {
    private val accounts by lazy { CloudAccounts(this) }
    // Lazy, because the synthetic view fields are only usable after setContentView in onCreate.
    private val switches by lazy {
        mapOf("isDrive" to switchGoogleDrive, "isDropBOx" to switchDropBox, "isOneDrive" to switchOneDrive,
            "isBOx" to switchBox, "isEverNote" to switchEvernote, "isEgnyte" to switchEgnyte)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_cloud_storage)
        findViewById<View>(R.id.backImg).setOnClickListener { onBackPressed() }
        switches.forEach { (key, switch) ->
            switch.setListener(object : OptionSwitch.OptionsSwitchViewListener {
                override fun OnSwitchListener(isChecked: Boolean) {
                    if (isChecked) accounts.link(key) else accounts.unlink(key)
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs before the switches are redrawn, so a Dropbox or Box sign-in that just ended
        // already shows as linked.
        accounts.onResume()
        switches.forEach { (key, switch) -> switch.setMyChecked(accounts.isLinked(key)) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        accounts.onActivityResult(requestCode, resultCode, data)
    }

    // Evernote reports its login to the host activity, which passes the result on.
    override fun onLoginFinished(successful: Boolean) = accounts.onLoginFinished(successful)

    override fun showPushMesage(message: String) {
        showSnakbar(switchGoogleDrive, message)
    }
}
