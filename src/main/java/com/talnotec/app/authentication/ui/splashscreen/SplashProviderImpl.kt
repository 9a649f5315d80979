/*
 * Requests authorisation from the API on an IO thread and hands the result or error to a
 * caller-supplied callback on the Android main thread. Each request's subscription goes into one
 * shared CompositeSubscription, so unSubscribe cancels every pending request at once. Errors are
 * logged and reported to Crashlytics before the callback sees them.
 */
package com.talnotec.app.authentication.ui.splashscreen

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Provider implementation for [SplashProvider]
 *
 * @see SplashProviderResponse.Callback
 */
class SplashProviderImpl : SplashProvider {

    private val TAG = SplashProviderImpl::class.java.simpleName
    private val mApiService = ApiService.Factory.create()
    private val mCompositeSubscription = CompositeSubscription()

    override fun authorise(callback: SplashProviderResponse.Callback<AuthorizationResponse>) {
        // subscribeOn moves the network call to the IO scheduler wherever it sits in the chain,
        // while observeOn moves the Observer callbacks to the main thread.
        val subscription = mApiService.requestAuthorisation()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<AuthorizationResponse> {
                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "authorise onCompleted")
                }

                override fun onError(e: Throwable) {
                    TalnoTecLogger.d(TAG, e.message)
                    FirebaseCrashlytics.getInstance().recordException(e)
                    callback.onError(e)
                }

                // Only onNext forwards a result; onCompleted just logs, so a stream that completes
                // without emitting never reaches the callback.
                override fun onNext(authorizationResponse: AuthorizationResponse) {
                    callback.onResult(authorizationResponse)
                }
            })
        mCompositeSubscription.add(subscription)
    }

    override fun unSubscribe() {
        // clear() unsubscribes and drops the held subscriptions but leaves the composite usable,
        // so authorise still works after unSubscribe.
        mCompositeSubscription.clear()
    }
}
