package ak.im.event

import ak.im.module.Group

/**
 * Posted when a group's avatar has been composed from its members' avatars: views showing the
 * group redraw it.
 */
class ComposedGroupAvatarEvent(val g: Group)
