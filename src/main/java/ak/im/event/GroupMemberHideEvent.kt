package ak.im.event

import ak.im.module.Group

/**
 * Posted when a group's setting to hide its member list from ordinary members changes.
 */
class GroupMemberHideEvent(val g: Group)
