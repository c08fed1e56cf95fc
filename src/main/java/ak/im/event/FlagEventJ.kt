package ak.im.event

/**
 * Posted when the signed-in desktop devices change: the session list redraws the desktop row.
 */
class FlagEventJ
