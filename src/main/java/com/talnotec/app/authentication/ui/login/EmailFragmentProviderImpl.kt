/*
 * Runs the email login and authorisation requests for the login screen and hands each outcome back
 * to a listener. Each method gets an observable from ApiService, subscribes on the IO scheduler
 * and observes on the Android main thread, so the callbacks run on the UI thread. Every
 * subscription goes into one shared CompositeSubscription, and unSubscribe clears it to stop
 * pending responses. Errors are logged, recorded with Crashlytics and passed on as their message
 * text.
 */
package com.talnotec.app.authentication.ui.login

import com.talnotec.app.data.models.response.authentication.AuthenticationResponseContent
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.google.firebase.crashlytics.FirebaseCrashlytics

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class EmailFragmentProviderImpl() : EmailFragmentProvider {

    private val TAG: String = EmailFragmentProviderImpl::class.java.simpleName
    /**
     * Nullable because the no-argument constructor leaves it unset; authorise then still sends its
     * request, but the safe calls drop the result.
     */
    private var emailFragmentPresenter: EmailFragmentPresenter? = null
    private var mApiService: ApiService = ApiService.Factory.create()
    /**
     * Holds every request started here until unSubscribe clears it.
     */
    private var mCompositeSubscription: CompositeSubscription =
        CompositeSubscription()

    /**
     * Delegates to the primary constructor for field setup, then attaches the presenter that
     * receives authorise results.
     */
    constructor(emailFragmentPresenter: EmailFragmentPresenter) : this() {
        this.emailFragmentPresenter = emailFragmentPresenter
    }

    /**
     * Login outcomes go to the emailLoginStatus passed with each call rather than to the
     * presenter, so each caller picks its own listener.
     */
    override fun emailLogin(
        email: String, password: String, platform: String, apiKey: String, emailLoginStatus: EmailLoginStatus
    ) {
        val subscription = mApiService.emailLogin(email, apiKey, password, platform)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : CustomObserver<AuthenticationResponseContent>() {

                override fun onNoNetworkConnection() {
                    emailLoginStatus.onNoNetworkConnection()
                }

                override fun onNext(authenticationResponseContent: AuthenticationResponseContent) {
                    emailLoginStatus.onEmailLoginSuccess(authenticationResponseContent)
                }

                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "emailLogin onCompleted")
                }

                // Forwards only the message text, which can be null, after logging and reporting
                // the full throwable.
                override fun onCustomError(e: Throwable) {
                    TalnoTecLogger.d(TAG, e.message)
                    FirebaseCrashlytics.getInstance().recordException(e)
                    emailLoginStatus.onFailedToLogin(e.message)
                }
            })
        mCompositeSubscription.add(subscription)
    }


    override fun authorise() {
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
                    emailFragmentPresenter?.onAuthoriseError(e.message)
                }

                override fun onNext(authorizationResponse: AuthorizationResponse) {
                    emailFragmentPresenter?.onAuthoriseCompleted(authorizationResponse)
                }
            })
        mCompositeSubscription.add(subscription)
    }

    /**
     * clear unsubscribes all held requests and empties the composite but leaves it usable, so
     * later emailLogin or authorise calls are still tracked.
     */
    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }
}
