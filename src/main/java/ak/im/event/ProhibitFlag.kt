package ak.im.event

/**
 * Whether the group's info is prohibited for plain members: their info rows hide.
 */
class ProhibitFlag(val prohibit: Boolean)
