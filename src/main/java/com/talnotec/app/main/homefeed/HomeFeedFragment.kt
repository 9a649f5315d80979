package com.talnotec.app.main.homefeed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment

/** The feed's scrolling area. */
class HomeFeedFragment : Fragment() {

    /** False when the feed is opened on its way to an asset's comments: the feed's cache is kept. */
    var shouldClearCache = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(inflater.context)

    fun scrollToTop() {
        // Does nothing before the view exists or after it is destroyed.
        view?.scrollTo(0, 0)
    }
}
