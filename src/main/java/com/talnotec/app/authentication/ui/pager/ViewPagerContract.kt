/*
 * The pager's api key authorisation: the provider requests it, and the presenter receives the key
 * or an error message.
 */
package com.talnotec.app.authentication.ui.pager

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse

interface ViewPagerProvider {
    fun authorise()
    fun unSubscribe()
}

interface ViewPagerPresenter {
    fun onAuthorisationCompleted(authorizationResponse: AuthorizationResponse)
    fun onError(message: String?)
}
