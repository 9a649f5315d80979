/*
 * The splash screen's authorisation: the provider delivers the result or a Throwable to the
 * Callback passed to authorise.
 */
package com.talnotec.app.authentication.ui.splashscreen

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse

interface SplashProvider {
    fun authorise(callback: SplashProviderResponse.Callback<AuthorizationResponse>)
    fun unSubscribe()
}

interface SplashProviderResponse {
    interface Callback<T> {
        fun onResult(result: T)
        fun onError(e: Throwable)
    }
}
