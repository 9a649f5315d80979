package com.talnotec.app.main.mainActivity

import com.talnotec.app.logs.TalnoTecLogger

/** Success of the stream state refresh that a "live" notification starts. */
object LiveStreamRefreshSuccess : () -> Unit {
    override fun invoke() {
        TalnoTecLogger.d("LiveNotification", "live stream state refreshed")
    }
}

/** A failed refresh lets the next live stream timestamp fetch the state again. */
class LiveStreamRefreshError(private val receiver: LiveNotificationReceiver) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        receiver.activity.fetchedLiveStreamUrl = false
    }
}

/** A failed first fetch lets the next timestamp try again. */
class StreamUrlFetchError(private val listener: LiveStreamTimestampHandler) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        listener.activity.fetchedLiveStreamUrl = false
    }
}
