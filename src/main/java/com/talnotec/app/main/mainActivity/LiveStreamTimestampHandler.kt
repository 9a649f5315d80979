/*
 * Turns live-stream timestamp events into stream status updates on a BaseActivity. It uses the
 * activity's fetchedLiveStreamUrl flag so the stream state is fetched only on the first timestamp
 * of each stream.
 */
package com.talnotec.app.main.mainActivity

import com.talnotec.app.fcm.LiveStreamTimestampListener
import com.talnotec.app.main.livestream.LiveStreamFeedActivity
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.utility.Utils

class LiveStreamTimestampHandler(internal val activity: BaseActivity) : LiveStreamTimestampListener {

    override fun onLiveStreamTimestampChanged(timestamp: Long) {

        if (activity.fetchedLiveStreamUrl) {
            activity.handleStreamStatus()
        } else {
            // The flag is set before the asynchronous fetch, so timestamps that arrive while the
            // fetch is pending go straight to handleStreamStatus.
            activity.fetchedLiveStreamUrl = true
            if (LiveStreamManager.getStreamURL().isNullOrBlank()) {
                LiveStreamManager.getInitStreamState({ activity.handleStreamStatus() },
                    LiveStreamFetchError(activity)
                )
            } else {
                activity.handleStreamStatus()
            }
        }

    }

    override fun onLiveStreamEnded() {
        Utils.cancelLiveBroadcastNotifications()
        LiveStreamManager.liveStreamEnded()
        activity.hideLiveStreamBanner()
        activity.liveStreamEnded = true
        // Resetting the flag makes the next stream's first timestamp go through the fetch path
        // again.
        activity.fetchedLiveStreamUrl = false
        (activity as? LiveStreamFeedActivity)?.run {
            liveStreamEnded()
        }
    }

    override fun onReadError(exception: Exception) {
        LiveStreamManager.getInitStreamState()
    }

}
