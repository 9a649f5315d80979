/*
 * Home feed screen that does its setup only when a user hash is stored: it creates the
 * notifications provider, adds its single HomeFeedFragment and registers for push notifications
 * until a persisted flag says it has. Launch and new intents are routed the same way: an "assetId"
 * extra opens comments for that asset with the fragment's shouldClearCache turned off, and any
 * other intent goes to IntentHandler. The toolbar icon scrolls the feed to the top.
 */
package com.talnotec.app.main.homefeed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.fcm.FCMMain
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.navigation.IntentHandler
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.notifications.NotificationMarker
import com.talnotec.app.main.notifications.NotificationsProvider
import com.talnotec.app.notifications.NotificationsProviderImpl
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale

class HomeFeedActivity : BaseActivity(), NotificationMarker {

    /**
     * Assigned only in onCreate when a user hash exists; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var notificationsProvider: NotificationsProvider
    /**
     * Created with the activity, so onNewIntent and onIconClick reach the same fragment instance
     * that onCreate added.
     */
    internal val homeFeedFragment: HomeFeedFragment = HomeFeedFragment()

    override val childFragmentTag: String
        get() = BaseActivity.HOME_FEED_FRAGMENT_TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!TextUtils.isEmpty(AccountCredentials.userHash)) {
            notificationsProvider = NotificationsProviderImpl()

            addFragment(homeFeedFragment, childFragmentTag)
            // The flag defaults to false and is set to true at the start of
            // subscribeToPushNotifications, before the token arrives, so a failed token fetch is
            // not retried on later launches.
            if (!PersistedPreferences.getInstance()
                            .getBooleanValue(this, "push_notification_enabled", false)) {
                subscribeToPushNotifications()
            }
            val assetId = intent.getStringExtra("assetId")
            if (assetId != null) {
                homeFeedFragment.shouldClearCache = false
                handleAssetId(assetId)
                // Removed so later reads of this intent no longer see the asset id and do not open
                // comments again.
                intent?.removeExtra("assetId")
            } else {
                IntentHandler.handleIntentData(intent, this)
            }
        }
    }

    private fun handleAssetId(assetId: String) {
        NavigationRouter.goToCommentsActivity(assetId, this, false)
    }

    override fun onDestroy() {
        LiveStreamManager.pauseCountdownIfNeeded(null)
        super.onDestroy()
    }


    /**
     * No setIntent call here, so getIntent keeps returning the original launch intent; unlike
     * onCreate, no user hash check guards this routing.
     */
    override fun onNewIntent(intent: Intent?) {
        val assetId = intent?.getStringExtra("assetId")
        if (intent != null) {

            if (assetId != null) {
                homeFeedFragment.shouldClearCache = false
                handleAssetId(assetId)
                intent.removeExtra("assetId")
            } else {
                IntentHandler.handleIntentData(intent, this)
            }
        }
        super.onNewIntent(intent)
    }

    private fun subscribeToPushNotifications() {
        PersistedPreferences.getInstance().persistBoolean(this, "push_notification_enabled", true)
        // The token is fetched asynchronously; a failed task or a null token sends nothing to the
        // server.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            val token = task.result
            if (token != null) {
                FCMMain(this@HomeFeedActivity).sendRegistrationToServer(token)
            }
        }
    }

    override val toolbarTitle: String
        get() = resources.getString(R.string.item_home).uppercase(Locale.ENGLISH)

    override val navigationDrawerItemId: Int
        get() = NavigationDrawerFragment.ITEM_HOME

    override fun onIconClick() {
        homeFeedFragment.scrollToTop()
    }

    override fun markNotificationAsViewed(id: Int) {
        notificationsProvider.viewNotification(id, null)
    }
}
