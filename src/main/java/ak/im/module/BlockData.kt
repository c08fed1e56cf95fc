package ak.im.module

/**
 * The users this account blocked, with the server's versions of the list: bigVersion is the
 * sync version, smallVersion the version of the account's own list.
 */
data class BlockData(var bigVersion: Long = 0L, var smallVersion: Long = 0L, var data: HashSet<String> = HashSet())
