package com.talnotec.app.data.models.response.notifications

/** videoId is set when the notification is about a video. */
class Notification(val id: Int, val text: String, val videoId: String?, var viewed: Boolean)

/** One page of notifications, newest first, and how many of all are not viewed yet. */
class NotificationsResponse(val data: List<Notification>, val unviewed: Int)

/**
 * Only an id comes back. Notification.viewed is a var, so a local item can be marked in place.
 */
class ViewNotificationResponse(val id: Int)

class VideoResponse(val url: String)
