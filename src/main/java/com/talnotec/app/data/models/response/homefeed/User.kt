package com.talnotec.app.data.models.response.homefeed

import android.content.Context
import androidx.core.content.ContextCompat
import com.talnotec.app.R
import com.talnotec.app.utility.Utils

interface IUser {
    val firstName: String?
    val lastName: String?
    val avatarUrl: String?
    val roleId: Int
    val username: String?

    /** Artists and managers are marked in black; other users in gray, light gray off the default colours. */
    fun userTypeColor(context: Context, useDefaultColors: Boolean): Int = ContextCompat.getColor(context,
        if (Utils.isRoleArtistOrManager(roleId)) R.color.blackColor
        else if (useDefaultColors) R.color.grayColor else R.color.grayLightColor)
}

/**
 * Every field except roleId is nullable, so readers must handle a missing name, avatar or
 * username.
 */
class User(override val firstName: String?, override val lastName: String?, override val avatarUrl: String?,
           override val roleId: Int, override val username: String?) : IUser
