package event;

/**
 * Posted when: friend sync finish. It carries nothing; subscribers tell it by its type.
 */
public class FriendSyncFinishEvent {
}
