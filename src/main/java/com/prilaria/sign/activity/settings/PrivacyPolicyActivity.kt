/*
 * Shows the privacy policy page in a WebView under a back button, and shows push messages as a
 * snackbar anchored to that WebView.
 */
package com.prilaria.sign.activity.settings

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageView
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.utils.showSnakbar

class PrivacyPolicyActivity : BaseActivity() {
    private val TAG = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)

        findViewById<AppCompatImageView>(R.id.backImg).setOnClickListener(View.OnClickListener { onBackPressed() })
        // The address is fixed here; unlike the terms screen, no intent extra can change it.
        findViewById<WebView>(R.id.webView).loadUrl("https://docsign-app.example/privacy-policy/")
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled=true;
    }

    override fun showPushMesage(message: String) {
        showSnakbar(findViewById(R.id.webView),message)

    }
}
