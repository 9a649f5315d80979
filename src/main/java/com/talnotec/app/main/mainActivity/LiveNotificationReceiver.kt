/*
 * Reacts to in-app notification broadcasts for a BaseActivity: a "live" notice refreshes the
 * stream state, and every type outside the silent set refreshes the notification count.
 */
package com.talnotec.app.main.mainActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.notifications.NotificationsActivity

class LiveNotificationReceiver(internal val activity: BaseActivity) : BroadcastReceiver() {

    val silentNotificationTypes = setOf("live", "live_abort")

    override fun onReceive(context: Context, intent: Intent) {
        // A missing type becomes "unknown", which is not in the silent set, so it still counts as
        // a new notification.
        val type = intent.getStringExtra("type") ?: "unknown"
        if (type == "live") {
            LiveStreamManager.getInitStreamState(
                LiveStreamRefreshSuccess,
                LiveStreamFetchError(activity)
            )
        }
        if (!silentNotificationTypes.contains(type)) {
            onNewNotificationComeIn()
        }
    }

    private fun onNewNotificationComeIn() {
        activity.navigationDrawerFragment.refreshNotificationsCount()
        (activity as? NotificationsActivity)?.run {
            fetchNewNotifications()
        }
    }
}
