package ak.im.event

/**
 * Posted when the block list has been synchronised with the server.
 */
class BlockSyncDoneEvent
