package com.talnotec.app.main.navigation

import android.app.Activity
import android.content.Intent
import com.talnotec.app.main.notifications.NotificationMarker

object IntentHandler {

    /** A notification id that the intent carries (as push data, a string) is marked viewed by the activity. */
    fun handleIntentData(intent: Intent, activity: Activity) {
        // A missing or non-numeric id, such as "abc", stops here. An activity that isn't a
        // NotificationMarker ignores the id.
        val notificationId = intent.getStringExtra("notification_id")?.toIntOrNull() ?: return
        (activity as? NotificationMarker)?.markNotificationAsViewed(notificationId)
    }
}
