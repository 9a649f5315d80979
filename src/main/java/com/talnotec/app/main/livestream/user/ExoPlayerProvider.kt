/*
 * Live stream requests: the current stream state, and adding or removing this device as a viewer.
 * Each request reports to an ActionCallback, and ViewerObserver adapts an rx Observer to that
 * callback.
 */
package com.talnotec.app.main.livestream.user

import com.talnotec.app.data.models.response.live.AlreadyInitiatedStreamResponse
import com.talnotec.app.data.models.response.live.SetViewerSuccessResponse
import com.talnotec.app.data.models.response.live.UnsetViewerSuccessResponse
import com.talnotec.app.main.common.ProviderResponse
import rx.Observer

interface ExoPlayerProvider {
    fun getInitStream(callback: ProviderResponse.ActionCallback<AlreadyInitiatedStreamResponse>)
    fun setViewer(callback: ProviderResponse.ActionCallback<SetViewerSuccessResponse>)
    fun unsetViewer(callback: ProviderResponse.ActionCallback<UnsetViewerSuccessResponse>)
    /**
     * Callers release the provider's subscriptions with this.
     */
    fun unSubscribe()
}

/** Hands a viewer request's result or error to the callback. */
class ViewerObserver<T>(private val callback: ProviderResponse.ActionCallback<T>) : Observer<T> {
    /**
     * Completion carries no value, so the callback hears nothing; results come only through
     * onNext.
     */
    override fun onCompleted() {}

    override fun onError(e: Throwable) = callback.onError(e)

    /**
     * Each emission calls onResult, so a source that emits twice calls it twice.
     */
    override fun onNext(result: T) = callback.onResult(result)
}
