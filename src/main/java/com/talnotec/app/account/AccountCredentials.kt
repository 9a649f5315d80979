package com.talnotec.app.account

/** The session: the api key from authorisation and the user hash from a successful login. */
object AccountCredentials {
    /**
     * Both are held in memory only, so they are null again after a process restart.
     */
    var apiKey: String? = null
    var userHash: String? = null
}
