package ak.im.event

/**
 * Posted when a group owner or manager has answered a group request notice: open group notices
 * redraw.
 */
class GroupOwnerReplyEvent
