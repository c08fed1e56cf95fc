package ak.im.event;

/**
 * Posted when the days that messages are kept (the user's visible days) change.
 */
public class StorageDayEvent {
}
