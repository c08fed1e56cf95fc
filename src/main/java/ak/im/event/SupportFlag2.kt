package ak.im.event

/**
 * Whether the server supports forbidding burn-after-reading in groups.
 */
class SupportFlag2(val support: Boolean)
