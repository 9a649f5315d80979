/*
 * Mention lookup: the provider searches by username prefix, which is null when no mention is
 * typed. The presenter receives the users, an empty result, or the error.
 */
package com.talnotec.app.main.mentions

import com.talnotec.app.data.models.response.homefeed.User

interface UserMentionsProvider {
    fun findUserMentions(usernamePrefix: String?)
    fun unSubscribe()
}

interface UserMentionsPresenter {
    fun onFailedToRetrieveMentions(e: Throwable)
    fun onEmptyMentionsResult()
    fun onMentionsResult(users: List<User>)
}
