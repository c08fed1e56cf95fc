package ak.im.event

import ak.im.module.Group

/**
 * The "remind when a member leaves" setting of group g changed.
 */
class LeaveRemindEvent(val g: Group)
