package ak.im.event

import ak.im.module.Group

/**
 * The avatar of group g was composed from its members' pictures (its local avatar path is set).
 */
class ComposedGroupAvatarEvent(val g: Group)
