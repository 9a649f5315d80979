/*
 * Starts the comments screen and the web view screen, each with an explicit Intent whose extras
 * use the keys the target activity reads back.
 */
package com.talnotec.app.main.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.talnotec.app.main.comments.CommentsActivity

object NavigationRouter {

    fun goToCommentsActivity(assetId: String, context: Context, isFanPost: Boolean) {
        context.startActivity(Intent(context, CommentsActivity::class.java)
            .putExtra("assetId", assetId).putExtra("is_fan_extra", isFanPost))
    }

    fun openWebViewActivity(url: String, title: String, activity: Activity) {
        // WebViewActivity reads exactly these two keys: "title" for its heading and "url" for the
        // page it loads.
        activity.startActivity(Intent(activity, WebViewActivity::class.java).putExtra("url", url).putExtra("title", title))
    }
}
