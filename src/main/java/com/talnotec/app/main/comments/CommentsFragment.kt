/*
 * Watches the comment field for a mention being typed at its end. After each edit a regex takes
 * the word after the trailing "@", and that prefix, or null, goes to the mentions provider.
 * Results come back through UserMentionsPresenter: users fill the adapter and show the list, while
 * an empty result or a failure hides it. Picking a row replaces the trailing mention with the
 * chosen username.
 */
package com.talnotec.app.main.comments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.main.comments.adapter.MentionsRecyclerViewAdapter
import com.talnotec.app.main.mentions.UserMentionsPresenter
import com.talnotec.app.main.mentions.UserMentionsProvider
import com.talnotec.app.main.mentions.UserMentionsProviderImpl

/** The comment field of an asset; "@" and a prefix ending the comment look up users to mention. */
class CommentsFragment : Fragment(R.layout.fragment_comments), UserMentionsPresenter,
    MentionsRecyclerViewAdapter.OnMentionUserItemClickListener {

    /**
     * Created with the view and released in onDestroyView.
     */
    private lateinit var mentionsProvider: UserMentionsProvider
    private lateinit var commentField: EditText
    private lateinit var mentionsList: RecyclerView
    /**
     * Created with the fragment rather than the view, so it outlives a view recreation and keeps
     * its last items.
     */
    private val mentionsAdapter = MentionsRecyclerViewAdapter(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mentionsProvider = UserMentionsProviderImpl(this)
        mentionsList = view.findViewById(R.id.mentions_list)
        mentionsList.layoutManager = LinearLayoutManager(view.context)
        mentionsList.adapter = mentionsAdapter
        commentField = view.findViewById(R.id.comment_field)
        commentField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // For example, "hi @jo" gives "jo" and "hi @" gives "", while "hi @jo now" gives
                // null because the match must end the text.
                val prefix = MENTION.find(s)?.groupValues?.get(1)
                // With no mention the list hides at once, without waiting for the provider.
                if (prefix == null) mentionsList.visibility = View.GONE
                // Called after every edit, with null when no mention is being typed.
                mentionsProvider.findUserMentions(prefix)
            }
        })
    }

    override fun onMentionsResult(users: List<User>) {
        mentionsAdapter.setItems(users)
        // Shown only once results arrive, whatever the list's visibility was before.
        mentionsList.visibility = View.VISIBLE
    }

    override fun onEmptyMentionsResult() {
        mentionsList.visibility = View.GONE
    }

    override fun onFailedToRetrieveMentions(e: Throwable) {
        mentionsList.visibility = View.GONE
        // Besides hiding the list, a failure shows a short toast.
        Toast.makeText(requireContext(), R.string.mentions_failed, Toast.LENGTH_SHORT).show()
    }

    /** Replaces the "@prefix" that ends the comment with "@username ". */
    override fun onUserSelected(user: User) {
        val text = commentField.text
        // lastIndexOf finds the "@" that MENTION matched, because \w* cannot contain "@". For
        // example, "hi @jo" with username "john" becomes "hi @john ". The trailing space stops the
        // regex from matching, so the next afterTextChanged hides the list.
        text.replace(text.lastIndexOf("@"), text.length, "@${user.username} ")
    }

    override fun onDestroyView() {
        // Released before super, while the provider still belongs to this view.
        mentionsProvider.unSubscribe()
        super.onDestroyView()
    }

    companion object {
        /**
         * Anchored with $, so only a mention at the end of the text counts.
         */
        private val MENTION = Regex("@(\\w*)$")

        /**
         * assetId may be null; the is_fan_extra key holds whether the post is a fan post.
         */
        fun newInstance(assetId: String?, isFanPost: Boolean) = CommentsFragment().apply {
            arguments = Bundle().apply {
                putString("assetId", assetId)
                putBoolean("is_fan_extra", isFanPost)
            }
        }
    }
}
