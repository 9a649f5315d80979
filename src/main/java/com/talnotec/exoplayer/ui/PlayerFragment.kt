/*
 * Plays the URL from its arguments with one ExoPlayer that is built with the fragment's view and
 * released with it, playing while resumed and pausing in onPause. The fragment is the player's own
 * listener and turns its events into PlayerCallback calls on the host activity; a host that is not
 * a PlayerCallback gets no events. Create it with newInstance so the URL argument exists, since
 * onCreateView calls requireArguments.
 */
package com.talnotec.exoplayer.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.talnotec.exoplayer.interfaces.PlayerCallback

/** Plays its URL with ExoPlayer and reports to the hosting activity, when that is a PlayerCallback. */
class PlayerFragment : Fragment(), Player.Listener {

    private var player: ExoPlayer? = null
    /**
     * Tells the first start of playback from later ones. It is not reset in onDestroyView, so on a
     * recreated view the new player's first start is reported as a resume.
     */
    private var hasPlayed = false
    /**
     * Resolved on every use, so it follows the current host and is null while detached or when the
     * host is not a PlayerCallback.
     */
    private val callback get() = activity as? PlayerCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val exoPlayer = ExoPlayer.Builder(inflater.context).build()
        exoPlayer.addListener(this)
        // A missing URL argument becomes an empty URI rather than an exception; prepare begins
        // loading, but play waits for onResume.
        exoPlayer.setMediaItem(MediaItem.fromUri(requireArguments().getString(ARG_URL).orEmpty()))
        exoPlayer.prepare()
        player = exoPlayer
        return PlayerView(inflater.context).apply { player = exoPlayer }
    }

    override fun onResume() {
        super.onResume()
        player?.play()
    }

    override fun onPause() {
        player?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The field holds the only reference outside the view, so the player is released here and
        // set to null, and later lifecycle calls do nothing.
        player?.release()
        player = null
        super.onDestroyView()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Buffering and ready states are not reported here; play, pause and resume come from
        // onIsPlayingChanged.
        when (playbackState) {
            Player.STATE_IDLE -> callback?.onVideoIdle()
            Player.STATE_ENDED -> callback?.onVideoCompleted()
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        when {
            isPlaying && hasPlayed -> callback?.onVideoResume()
            isPlaying -> {
                hasPlayed = true
                callback?.onVideoPlay()
            }
            // A stop counts as a pause only while the player is READY, so ending, buffering or
            // going idle are never reported as a pause.
            player?.playbackState == Player.STATE_READY -> callback?.onVideoPause()
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        callback?.onVideoSizeChanged(videoSize.width, videoSize.height)
    }

    override fun onPlayerError(error: PlaybackException) {
        callback?.onVideoError(error)
    }

    companion object {
        private const val ARG_URL = "url"

        fun newInstance(url: String) = PlayerFragment().apply { arguments = Bundle().apply { putString(ARG_URL, url) } }
    }
}
