/*
 * Requests authorisation for the pager screen and reports the result to the presenter given at
 * construction. The request is subscribed on the IO scheduler and observed on the Android main
 * thread. Its subscription is kept in a CompositeSubscription that unSubscribe clears.
 */
package com.talnotec.app.authentication.ui.pager

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.google.firebase.crashlytics.FirebaseCrashlytics

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ViewPagerProviderImpl(private val mViewPagerPresenter: ViewPagerPresenter) : ViewPagerProvider {

    private val TAG: String = ViewPagerProviderImpl::class.java.simpleName
    private val mApiService: ApiService = ApiService.Factory.create()
    private val mCompositeSubscription: CompositeSubscription = CompositeSubscription()

    /**
     * Each call starts a separate request, and each response is passed to the presenter; repeated
     * calls are not merged.
     */
    override fun authorise() {

        val subscription = mApiService.requestAuthorisation()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :Observer<AuthorizationResponse>{

                override fun onNext(authorizationResponse: AuthorizationResponse) {
                    mViewPagerPresenter.onAuthorisationCompleted(authorizationResponse)
                }

                override fun onCompleted() {
                    TalnoTecLogger.d(TAG,"authorise onCompleted")
                }

                // Failures are logged and sent to Crashlytics before the presenter gets the
                // possibly null message.
                override fun onError(e: Throwable) {
                    TalnoTecLogger.d(TAG, e.message)
                    FirebaseCrashlytics.getInstance().recordException(e)
                    mViewPagerPresenter.onError(e.message)
                }
            })

        mCompositeSubscription.add(subscription)
    }

    /**
     * After clear, pending requests no longer call back into the presenter, while later authorise
     * calls can still be added.
     */
    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }

}
