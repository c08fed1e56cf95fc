package ak.im.event

/**
 * Read receipts of group messages arrived; the chat redraws its receipt counts.
 */
class GroupReceiptEvent
