/*
 * Shows the two extras that NavigationRouter.openWebViewActivity puts on its intent; the activity
 * keeps no state of its own beyond the inflated layout.
 */
package com.talnotec.app.main.navigation

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.talnotec.app.R

/** Shows the "title" extra and loads the "url" extra. */
class WebViewActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        findViewById<TextView>(R.id.web_title).text = intent.getStringExtra("title")
        // A missing "url" extra becomes the empty string through orEmpty, so loadUrl is never
        // handed null; a missing title just sets null text.
        findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra("url").orEmpty())
    }
}
