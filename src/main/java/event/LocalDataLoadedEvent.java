package event;

/**
 * Posted when: local data loaded. It carries nothing; subscribers tell it by its type.
 */
public class LocalDataLoadedEvent {
}
