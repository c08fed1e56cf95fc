package ak.im.event

/**
 * Posted when an enterprise search fails; reason names why (for example "search_failed").
 */
class EnterpriseSearchFailedEvent(val reason: String)
