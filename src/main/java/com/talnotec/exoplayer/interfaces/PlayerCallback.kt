package com.talnotec.exoplayer.interfaces

/** What PlayerFragment reports to the activity that hosts it. */
interface PlayerCallback {
    /**
     * Sizes are in pixels.
     */
    fun onVideoSizeChanged(width: Int, height: Int)
    fun onVideoIdle()
    fun onVideoPlay()
    fun onVideoPause()
    fun onVideoResume()
    /**
     * The exception may be null.
     */
    fun onVideoError(exception: Exception?)
    fun onVideoCompleted()
}
