package ak.im.event;

/**
 * Posted when the sync brought a new message storage period; group screens show it again.
 */
public class StorageDayEvent {
}
