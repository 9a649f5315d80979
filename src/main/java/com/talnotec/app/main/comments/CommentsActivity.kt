/*
 * Hosts a CommentsFragment for one asset, reading the asset id and a fan-post flag from the
 * launching intent. The flag also decides which drawer item is highlighted, and the music player
 * container gets an extended bottom margin on this screen.
 */
package com.talnotec.app.main.comments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity

class CommentsActivity : BaseActivity() {
    private var isFanPost: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so navigationDrawerItemId already answers from the intent if
        // it is queried during the base setup; a missing extra counts as not a fan post.
        isFanPost = intent.getBooleanExtra("is_fan_extra", false)
        super.onCreate(savedInstanceState)
        val fragment = CommentsFragment.newInstance(intent.getStringExtra("assetId"),
                isFanPost)
        addFragment(fragment, childFragmentTag)
    }

    override val toolbarTitle: String
        get() = resources.getString(R.string.comments)

    // 13 selects the fan feed drawer item, 0 selects none
    override val navigationDrawerItemId: Int
        get() = if (isFanPost) 13 else 0

    override val childFragmentTag: String
        get() = BaseActivity.COMMENTS_FRAGMENT_TAG

    override fun setMusicGifVisibility(isVisible: Boolean) {
        super.setMusicGifVisibility(isVisible)
        val layoutParams = musicPlayerContainer.layoutParams
        // The margin is applied after the base call whatever isVisible is; with any other layout
        // params type the margin is left unchanged.
        if (layoutParams is FrameLayout.LayoutParams) {
            layoutParams.bottomMargin = resources.getDimension(R.dimen.music_playing_image_extended_padding).toInt()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 9 returning RESULT_OK closes this screen as well; any other result
        // keeps the comments open.
        if (requestCode == 9 &&
                resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
