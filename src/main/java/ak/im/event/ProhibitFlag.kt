package ak.im.event

/**
 * Whether a group's info is closed to ordinary members: their group screens hide what they may
 * not change.
 */
class ProhibitFlag(val prohibit: Boolean)
