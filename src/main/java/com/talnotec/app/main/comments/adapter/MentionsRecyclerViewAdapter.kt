/*
 * Lists users as mention rows. Each row uses the item_mention layout and a ViewHolderMentionItem
 * that gets the click listener, which may be null.
 */
package com.talnotec.app.main.comments.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.main.comments.viewholders.ViewHolderMentionItem
import com.talnotec.app.main.widget.GenericAdapter

class MentionsRecyclerViewAdapter(private val listener: OnMentionUserItemClickListener?) : GenericAdapter<User>() {

    override fun getLayoutId(position: Int, obj: User) = R.layout.item_mention

    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder = ViewHolderMentionItem(view, listener)

    /**
     * Receives the user of the tapped row; CommentsFragment uses it to insert the username.
     */
    interface OnMentionUserItemClickListener {
        fun onUserSelected(user: User)
    }
}
