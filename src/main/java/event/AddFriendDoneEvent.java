package event;

/**
 * Posted when: add friend done. It carries nothing; subscribers tell it by its type.
 */
public class AddFriendDoneEvent {
}
