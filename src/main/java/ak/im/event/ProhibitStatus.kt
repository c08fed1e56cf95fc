package ak.im.event

/**
 * Whether members are forbidden to set their own nickname in a group.
 */
class ProhibitStatus(val prohibit: Boolean)
