package ak.im.event;

/**
 * Posted when the desktop (workspace) entries change; screens showing them refresh.
 */
public class DesktopEvent {
}
