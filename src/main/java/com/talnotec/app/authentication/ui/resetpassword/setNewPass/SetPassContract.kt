/*
 * Password reset: the provider sends the confirmation code, new password and email with the api
 * key. The presenter receives the change result, a fresh authorisation, or an error message.
 */
package com.talnotec.app.authentication.ui.resetpassword.setNewPass

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.authentication.PasswordResetSetResponse

interface SetPassProvider {
    /**
     * Used after a successful change; SetPassFragment handles its outcome in
     * onAuthenticationCompleted.
     */
    fun login()
    fun setNewPassword(confirmationCode: String, password: String, emailAddress: String, apiKey: String)
    fun unSubscribe()
}

interface SetPassPresenter {
    fun onError(message: String?)
    fun onAuthenticationCompleted(authorizationResponse: AuthorizationResponse)
    fun onChangePasswordCompleted(passwordResetSetResponse: PasswordResetSetResponse)
}
