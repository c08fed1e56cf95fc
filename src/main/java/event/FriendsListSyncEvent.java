package event;

/**
 * Posted when: friends list sync. It carries nothing; subscribers tell it by its type.
 */
public class FriendsListSyncEvent {
}
