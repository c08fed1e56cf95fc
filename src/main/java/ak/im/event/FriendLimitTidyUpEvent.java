package ak.im.event;

/**
 * Posted when the friend limit is reached and the user chose to tidy up: the app is back on the
 * main screen, where friends can be deleted.
 */
public class FriendLimitTidyUpEvent {
}
