package com.talnotec.app.main.mainActivity

import com.talnotec.app.logs.TalnoTecLogger

/** Success of the stream state refresh that a "live" notification starts. */
object LiveStreamRefreshSuccess : () -> Unit {
    /**
     * Holds no activity, so it only logs.
     */
    override fun invoke() {
        TalnoTecLogger.d("LiveNotification", "live stream state refreshed")
    }
}

/** A failed stream state fetch lets the next live stream timestamp fetch it again. */
class LiveStreamFetchError(private val activity: BaseActivity) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        // Nothing is shown to the user, and the banner keeps its current state.
        activity.fetchedLiveStreamUrl = false
    }
}
