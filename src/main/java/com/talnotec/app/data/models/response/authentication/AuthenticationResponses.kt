/*
 * Authentication response bodies: the api key from authorisation, the login's user hash with an
 * optional user, and a password reset message.
 */
package com.talnotec.app.data.models.response.authentication

import com.talnotec.app.data.models.response.homefeed.User

class AuthorizationResponse(val apiKey: String)

class AuthenticationResponseContent(val userHash: String, val user: User?)

class PasswordResetSetResponse(val message: String?)
