package ak.im.event

/**
 * Posted when voice calling is switched on or off: user screens show or hide their call button.
 */
class FlagEventN
