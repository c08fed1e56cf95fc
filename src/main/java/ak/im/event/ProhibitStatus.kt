package ak.im.event

/**
 * Whether changing group nicknames is prohibited for plain members.
 */
class ProhibitStatus(val prohibit: Boolean)
