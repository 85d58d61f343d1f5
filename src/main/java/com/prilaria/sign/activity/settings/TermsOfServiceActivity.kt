/*
 * Shows a web page in a WebView, by default the terms of service. The launching intent can swap in
 * another address through the "url" extra and another toolbar title through "header". Push
 * messages appear as a snackbar over the WebView.
 */
package com.prilaria.sign.activity.settings

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageView
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.widgets.ThemeToolbar

class TermsOfServiceActivity : BaseActivity() {
    private val TAG = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_of_service)

        findViewById<AppCompatImageView>(R.id.backImg).setOnClickListener(View.OnClickListener { onBackPressed() })
        // An extra named "url" that holds null fails the !! check and throws; without the extra,
        // the fixed terms address is loaded.
        if(intent.hasExtra("url")) findViewById<WebView>(R.id.webView).loadUrl(intent.getStringExtra("url")!!) else findViewById<WebView>(R.id.webView).loadUrl("https://docsign-app.example/terms-of-service/")
        // Without "header", the toolbar keeps the title set by the layout.
        if(intent.hasExtra("header")) findViewById<ThemeToolbar>(R.id.toolbar).header = intent.getStringExtra("header")!!

        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled=true;
    }

    override fun showPushMesage(message: String) {
        showSnakbar(findViewById(R.id.webView),message)
    }
}
