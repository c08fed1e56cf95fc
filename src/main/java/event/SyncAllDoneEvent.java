package event;

/**
 * Posted when: sync all done. It carries nothing; subscribers tell it by its type.
 */
public class SyncAllDoneEvent {
}
