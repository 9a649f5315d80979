/*
 * Binds one user to a row of a mention suggestion list: avatar type color, @username, full name
 * and profile picture, plus a click that hands the user to the listener. useDefaultColors chooses
 * between dark text on white and light gray text on a transparent background. Rows are recycled,
 * so bind sets every view it touches again on each call, including the click listener.
 */
package com.talnotec.app.main.mentions

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.IUser
import com.talnotec.app.main.widget.AvatarView
import com.talnotec.app.utility.Utils

class ViewHolderMentionItemGeneric(itemView: View, val listener: MentionsRecyclerViewAdapterGeneric.OnMentionUserItemClickListener?) : RecyclerView.ViewHolder(itemView) {

    private val profilePicture: SimpleDraweeView = itemView.findViewById(R.id.profile_picture)
    private var usernameTextView: TextView? = itemView.findViewById(R.id.username_mention)
    private val fullNameTextView: TextView? = itemView.findViewById(R.id.full_name)
    private var avatarView: AvatarView = itemView.findViewById(R.id.avatar_view)
    private var backgroundView: ConstraintLayout? = itemView.findViewById(R.id.mention_cell_container)

    /**
     * Call this for each position; the click listener set here refers to the most recently bound
     * user.
     */
    fun bind(user: IUser, useDefaultColors: Boolean) {
        val fullName = "${user.firstName} ${user.lastName}"
        val profilePictureUrl = user.avatarUrl
        val isArtistOrManager =Utils.isRoleArtistOrManager(user.roleId)

        avatarView.setUserTypeColor(user.userTypeColor(itemView.context, useDefaultColors))
        usernameTextView?.text = "@${user.username}"
        fullNameTextView?.text = fullName
        setProfilePicture(profilePictureUrl, profilePicture, isArtistOrManager, itemView.context)

        itemView.setOnClickListener {
            // This row always passes true as the second argument.
            listener?.onUserSelected(user, true)
        }
        if (useDefaultColors) {
            usernameTextView?.setTextColor(ContextCompat.getColor(itemView.context,R.color.blackColor))
            fullNameTextView?.setTextColor(ContextCompat.getColor(itemView.context,R.color.grayColor))
            backgroundView?.setBackgroundColor(ContextCompat.getColor(itemView.context,R.color.white))
        } else {
            usernameTextView?.setTextColor(ContextCompat.getColor(itemView.context,R.color.grayLightColor))
            fullNameTextView?.setTextColor(ContextCompat.getColor(itemView.context,R.color.grayLightColor))
            backgroundView?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun setProfilePicture(profilePictureUrl: String?, profilePictureView: SimpleDraweeView?, isArtistOrManager: Boolean, context: Context) {
        // Artist and manager roles get the shared artist icon even when they have their own
        // avatarUrl. Other users get their avatarUrl, or the bundled default image when it is
        // null. For example, a fan with a null URL gets the resource URI, while a manager with a
        // URL still gets the artist icon.
        val profilePictureUri = if (profilePictureUrl != null && !isArtistOrManager) {
            Uri.parse(profilePictureUrl)
        }else if(isArtistOrManager){
            Uri.parse(Utils.getArtistIconUrl(context))
        } else {
            ImageRequestBuilder
                .newBuilderWithResourceId(R.drawable.new_user_image_for_comments)
                .build().sourceUri
        }
        // profilePictureView is nullable here, so a missing view skips both updates without error.
        profilePictureView?.background = null
        profilePictureView?.controller = Fresco.newDraweeControllerBuilder().setUri(profilePictureUri).build()
    }
}
