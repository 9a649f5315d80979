package com.talnotec.app.data.models.response.live

/** streamUrl is null while no stream is live. */
class AlreadyInitiatedStreamResponse(val streamUrl: String?, val viewers: Int)

/**
 * Both viewer responses carry a count. LiveStreamFeedActivity only logs that the call succeeded.
 */
class SetViewerSuccessResponse(val viewers: Int)

class UnsetViewerSuccessResponse(val viewers: Int)
