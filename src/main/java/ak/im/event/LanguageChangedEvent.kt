package ak.im.event

/**
 * Posted when the app's language has been changed, so the open screens can follow.
 */
class LanguageChangedEvent
