package ak.im.event;

/**
 * Posted when the account's online sessions (desktop and other devices) change; the session list
 * reloads on it.
 */
public class SessionsChangedEvent {
}
