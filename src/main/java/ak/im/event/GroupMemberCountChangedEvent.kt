package ak.im.event

/**
 * The member count of a group changed; screens recount.
 */
class GroupMemberCountChangedEvent
