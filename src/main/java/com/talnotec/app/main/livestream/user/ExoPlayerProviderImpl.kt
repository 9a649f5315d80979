/*
 * Issues the live-stream network calls (stream state, viewer registration and removal) and passes
 * each result to the caller's callback on the main thread. Each call runs on the IO scheduler, and
 * its subscription goes into one shared composite, so unSubscribe cancels all pending calls at
 * once. Callers should invoke it when the owning screen goes away, so that no callback fires
 * afterwards.
 */
package com.talnotec.app.main.livestream.user

import com.talnotec.app.data.models.response.live.AlreadyInitiatedStreamResponse
import com.talnotec.app.data.models.response.live.SetViewerSuccessResponse
import com.talnotec.app.data.models.response.live.UnsetViewerSuccessResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.common.ProviderResponse
import com.talnotec.app.network.ApiService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ExoPlayerProviderImpl : ExoPlayerProvider {
    private val TAG: String = ExoPlayerProviderImpl::class.java.simpleName
    private val mCompositeSubscription = CompositeSubscription()
    private val mApiService: ApiService = ApiService.Factory.create()

    override fun getInitStream(callback: ProviderResponse.ActionCallback<AlreadyInitiatedStreamResponse>) {
        // subscribeOn affects the whole chain wherever it sits, so the request runs on IO while
        // the observer below runs on the main thread.
        val subscription = mApiService.getInitStream()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<AlreadyInitiatedStreamResponse> {
                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "getInitStream onCompleted")
                }

                // A failure is logged, reported to Crashlytics and then forwarded, so the callback
                // receives the same throwable that was recorded.
                override fun onError(e: Throwable) {
                    TalnoTecLogger.d(TAG, e.message)
                    FirebaseCrashlytics.getInstance().recordException(e)
                    callback.onError(e)

                }

                override fun onNext(alreadyInitiatedStreamResponse: AlreadyInitiatedStreamResponse) {
                    callback.onResult(alreadyInitiatedStreamResponse)
                }
            })

        mCompositeSubscription.add(subscription)
    }

    override fun setViewer(callback: ProviderResponse.ActionCallback<SetViewerSuccessResponse>) {
        val subscription = mApiService.setViewer()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(ViewerObserver(callback))
        mCompositeSubscription.add(subscription)
    }

    override fun unsetViewer(callback: ProviderResponse.ActionCallback<UnsetViewerSuccessResponse>) {
        val subscription = mApiService.unsetViewer()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(ViewerObserver(callback))
        mCompositeSubscription.add(subscription)
    }

    override fun unSubscribe() {
        // clear unsubscribes every held call but leaves the composite usable, so later calls on
        // this provider still work.
        mCompositeSubscription.clear()
    }

}
