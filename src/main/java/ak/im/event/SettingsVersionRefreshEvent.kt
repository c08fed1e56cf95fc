package ak.im.event

/**
 * Posted when the version shown in the settings is to be refreshed (no newer version is waiting).
 */
class SettingsVersionRefreshEvent
