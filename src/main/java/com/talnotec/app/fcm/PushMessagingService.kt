package com.talnotec.app.fcm

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Turns push data into the app's notification broadcast (its "type" extra), and live stream
 * timestamps ("live_timestamp") into calls of the registered timestamp listeners.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // The service creates a fresh FCMMain for each new token.
        FCMMain(this).sendRegistrationToServer(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val type = message.data["type"]
        val timestamp = message.data["live_timestamp"]
        // Listener calls run on the main looper, the same thread on which activities add and
        // remove listeners in onStart and onStop.
        Handler(Looper.getMainLooper()).post {
            // Iterating a copy means a listener that unregisters during its callback does not
            // break the loop.
            val listeners = timestampListeners.toList()
            if (timestamp != null) {
                val value = timestamp.toLongOrNull()
                listeners.forEach {
                    // For example, "12a" fails toLongOrNull, and each listener gets onReadError
                    // with a NumberFormatException whose message is the raw value.
                    if (value == null) it.onReadError(NumberFormatException(timestamp)) else it.onLiveStreamTimestampChanged(value)
                }
            } else {
                // A message with a timestamp never reaches this branch, so it is never broadcast.
                if (type == "live_abort") listeners.forEach { it.onLiveStreamEnded() }
                // setPackage keeps the broadcast inside this app, which is what BaseActivity's
                // not-exported receiver expects. The type extra may be null.
                sendBroadcast(Intent(ACTION_NOTIFICATION).setPackage(packageName).putExtra("type", type))
            }
        }
    }

    companion object {
        const val ACTION_NOTIFICATION = "com.talnotec.app.NOTIFICATION"
        /**
         * A shared set that is read and changed only on the main thread.
         */
        val timestampListeners = mutableSetOf<LiveStreamTimestampListener>()
    }
}
