package ak.im.event;

/**
 * Posted when a manual sign-in starts (before the server lookup).
 */
public class ManualSignInStartEvent {
}
