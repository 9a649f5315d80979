/*
 * Opens a web page in a Chrome Custom Tab when a browser that serves custom tabs is available, and
 * otherwise falls back to the app's in-app web view screen.
 */
package com.talnotec.app.utility

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.main.navigation.NavigationRouter

fun Activity.presentChrome(title: String, url: String) {
    val urlWithScheme = if (url.startsWith("http://") || url.startsWith("https://")) {
        url
    } else {
        "http://$url"
    }
    val builder = CustomTabsIntent.Builder()
    builder.setToolbarColor(ContextCompat.getColor(this, R.color.white))
    builder.addDefaultShareMenuItem()

    // show title then link
    builder.setShowTitle(true)

    val customTabsIntent: CustomTabsIntent = builder.build()

    try {
        val packageName =
            ChromeCustomTabHelper.getPackageNameToUse(this)

        // A null package means no custom-tab browser is available, so the page opens in-app. Only
        // this path uses the title.
        if (packageName == null) {
            NavigationRouter.openWebViewActivity(urlWithScheme, title, this)
        } else {
            customTabsIntent.intent.setPackage(packageName)
            customTabsIntent.launchUrl(this, Uri.parse(urlWithScheme))
        }
    } catch (e: Exception) {
        Log.e("ChromeCustomTabs", "Could not show Chrome CustomTab. Failed to parse URL: $urlWithScheme", e)
    }
}

fun Fragment.presentChrome(title: String, url: String) {
    // Does nothing when the fragment is not attached to an activity.
    activity?.presentChrome(title, url)
}

object ChromeCustomTabHelper {
    /** The default browser's package when it serves custom tabs, else null. */
    fun getPackageNameToUse(context: Context): String? = CustomTabsClient.getPackageName(context, null)
}
