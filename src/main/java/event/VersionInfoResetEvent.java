package event;

/**
 * Posted when: version info reset. It carries nothing; subscribers tell it by its type.
 */
public class VersionInfoResetEvent {
}
