/*
 * Binds one User to a mention suggestion row: "@username", the first and last name joined by a
 * space, an avatar colour from the user type, and a Fresco-loaded picture. Artists and managers
 * always get the artist icon, other users their own avatar URL, or a bundled placeholder drawable
 * when that URL is null. Tapping the row hands the bound user to the optional listener.
 */
package com.talnotec.app.main.comments.viewholders

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.main.comments.adapter.MentionsRecyclerViewAdapter
import com.talnotec.app.main.widget.AvatarView
import com.talnotec.app.main.widget.GenericAdapter
import com.talnotec.app.utility.Utils

class ViewHolderMentionItem(itemView: View, val listener: MentionsRecyclerViewAdapter.OnMentionUserItemClickListener?) :
        RecyclerView.ViewHolder(itemView), GenericAdapter.Binder<User> {

    private val profilePicture: SimpleDraweeView = itemView.findViewById(R.id.profile_picture)
    var username: TextView? = itemView.findViewById(R.id.username_mention)
    var avatarView: AvatarView = itemView.findViewById(R.id.avatar_view)
    private val fullNameTextView: TextView? = itemView.findViewById(R.id.full_name)

    override fun bind(user: User) {
        val fullName = user.firstName + " " + user.lastName
        val pictureUrl = user.avatarUrl
        val validRoleId = Utils.isRoleArtistOrManager(user.roleId)

        avatarView.setUserTypeColor(user.userTypeColor(itemView.context, true))
        // Set on every bind so a recycled row always shows black username text.
        username?.setTextColor(ContextCompat.getColor(itemView.context, R.color.blackColor))

        username?.text = "@" + user.username
        fullNameTextView?.text = fullName

        setProfilePicture(pictureUrl, profilePicture, validRoleId, itemView.context)

        // Re-set on each bind so a recycled row reports the user it now shows; with a null
        // listener a tap does nothing.
        itemView.setOnClickListener {
            listener?.onUserSelected(user)
        }
    }

    private fun setProfilePicture(profilePictureUrl: String?, profilePictureView: SimpleDraweeView?,
                                  isArtistOrManager: Boolean, context: Context) {
        // Traced: URL "x" for a non-artist gives Uri "x"; an artist with any URL, even null, gets
        // the artist icon; a null URL for a non-artist falls through to the drawable.
        val uri: Uri = if (profilePictureUrl != null && !isArtistOrManager) {
            Uri.parse(profilePictureUrl)
        } else {
            if (isArtistOrManager) {
                Uri.parse(Utils.getArtistIconUrl(context))
            } else {
                // The ImageRequest is built only to obtain the resource URI of the placeholder
                // drawable for the controller.
                val request = ImageRequestBuilder
                        .newBuilderWithResourceId(R.drawable.new_user_image_for_comments)
                        .build()
                request.sourceUri
            }
        }
        // The background is cleared before the new controller is attached.
        profilePictureView?.background = null
        profilePictureView?.controller = Fresco.newDraweeControllerBuilder().setUri(uri).build()
    }
}
