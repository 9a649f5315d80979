package com.talnotec.app.main.managers

import android.os.CountDownTimer
import com.talnotec.app.data.models.response.live.AlreadyInitiatedStreamResponse
import com.talnotec.app.main.common.ProviderResponse
import com.talnotec.app.main.livestream.user.ExoPlayerProviderImpl

/** Keeps the live stream's URL while a stream is live. */
object LiveStreamManager {
    /**
     * Null or blank means no live stream, and readers treat both alike.
     */
    private var streamUrl: String? = null

    fun getStreamURL(): String? = streamUrl

    /** Asks the API for the stream state and keeps its URL, then calls onSuccess, or onError on failure. */
    fun getInitStreamState(onSuccess: (() -> Unit)? = null, onError: ((Throwable) -> Unit)? = null) {
        ExoPlayerProviderImpl().getInitStream(object : ProviderResponse.ActionCallback<AlreadyInitiatedStreamResponse> {
            override fun onResult(result: AlreadyInitiatedStreamResponse) {
                // Replaced even with null, so a response without a live stream clears the cached
                // URL.
                streamUrl = result.streamUrl
                onSuccess?.invoke()
            }

            override fun onError(e: Throwable) {
                onError?.invoke(e)
            }
        })
    }

    fun liveStreamEnded() {
        streamUrl = null
    }

    fun pauseCountdownIfNeeded(countdown: CountDownTimer?) {
        // Does nothing when countdown is null.
        countdown?.cancel()
    }
}
