package event;

/**
 * Posted when: new friends changed. It carries nothing; subscribers tell it by its type.
 */
public class NewFriendsChangedEvent {
}
