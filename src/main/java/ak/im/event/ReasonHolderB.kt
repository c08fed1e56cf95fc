package ak.im.event

/**
 * Posted when an enterprise search fails; reason names why (for example "search_failed").
 */
class ReasonHolderB(val reason: String)
