package ak.im.event

/**
 * Posted when the complaints with these ids were read: the list drops their unread marks.
 */
class IdListHolder(val id: List<String>)
