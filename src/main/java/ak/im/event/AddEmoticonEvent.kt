package ak.im.event

/**
 * Posted when the user asks to add an emoticon from the emoticon panel: the chat screen opens
 * the image picker for it.
 */
class AddEmoticonEvent
