package ak.im.event

/**
 * Posted while a log upload runs, with the percentage done.
 */
class PercentHolder(val precent: Int)
