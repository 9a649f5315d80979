/*
 * Splits email login into a provider that makes the requests and two callback sides: one for api
 * key authorisation, one for the login result.
 */
package com.talnotec.app.authentication.ui.login

import com.talnotec.app.data.models.response.authentication.AuthenticationResponseContent
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse

interface EmailFragmentProvider {
    /**
     * Reports to the EmailLoginStatus it is given; EmailFragment passes itself.
     */
    fun emailLogin(email: String, password: String, platform: String, apiKey: String, emailLoginStatus: EmailLoginStatus)
    fun authorise()
    fun unSubscribe()
}

interface EmailFragmentPresenter {
    fun onAuthoriseError(message: String?)
    fun onAuthoriseCompleted(authorizationResponse: AuthorizationResponse)
}

/**
 * A missing connection has its own callback, separate from onFailedToLogin, so the caller can show
 * its own message.
 */
interface EmailLoginStatus {
    fun onNoNetworkConnection()
    fun onEmailLoginSuccess(authenticationResponseContent: AuthenticationResponseContent)
    fun onFailedToLogin(message: String?)
}
