/*
 * Lists IUser mention rows with ViewHolderMentionItemGeneric. The colour choice fixed at
 * construction is passed into each bind. Taps go to the optional listener together with an
 * isMention flag.
 */
package com.talnotec.app.main.mentions

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.IUser
import com.talnotec.app.main.widget.GenericAdapter

/** Its creator chooses the rows' colours: the default ones, or light text on no background. */
class MentionsRecyclerViewAdapterGeneric(private val useDefaultColors: Boolean,
                                         private val listener: OnMentionUserItemClickListener?) : GenericAdapter<IUser>() {

    override fun getLayoutId(position: Int, obj: IUser) = R.layout.item_mention

    /**
     * Every row gets this holder type, whatever the viewType.
     */
    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder = ViewHolderMentionItemGeneric(view, listener)

    /**
     * Replaces GenericAdapter's bind so that the colour flag reaches the holder. The cast holds
     * because getViewHolder makes only ViewHolderMentionItemGeneric.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolderMentionItemGeneric).bind(items[position], useDefaultColors)
    }

    /**
     * Unlike the listener in MentionsRecyclerViewAdapter, this one takes an IUser and the
     * isMention flag.
     */
    interface OnMentionUserItemClickListener {
        fun onUserSelected(user: IUser, isMention: Boolean)
    }
}
