package ak.im.event

/**
 * Posted after the user chose to skip the offered version (stored under "skip_version").
 */
class VersionSkippedEvent
