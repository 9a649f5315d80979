/*
 * Body of a user mentions lookup; its data list may be null.
 */
package com.talnotec.app.data.models.response.main

import com.talnotec.app.data.models.response.homefeed.User

class UserMentionsResponse(val data: List<User>?)
