package ak.im.event;

/**
 * The desktop client's online status changed; the session list redraws its desktop bar.
 */
public class DesktopStatusChangedEvent {
}
