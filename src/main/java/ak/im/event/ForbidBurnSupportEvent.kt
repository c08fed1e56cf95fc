package ak.im.event

/**
 * Whether the server supports forbidding burn-after-reading in groups.
 */
class ForbidBurnSupportEvent(val support: Boolean)
