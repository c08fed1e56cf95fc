package event;

/**
 * Posted when: relogin syncing. It carries nothing; subscribers tell it by its type.
 */
public class ReloginSyncingEvent {
}
