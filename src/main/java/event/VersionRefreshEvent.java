package event;

/**
 * Posted when: version refresh. It carries nothing; subscribers tell it by its type.
 */
public class VersionRefreshEvent {
}
