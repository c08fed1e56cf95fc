package ak.im.event

import ak.im.module.Group

/**
 * The "hide members" setting of group g changed.
 */
class GroupMemberHideEvent(val g: Group)
