/*
 * Two immutable public fields; when allowed is false, leaveTime is the limit that was passed, e.g.
 * 300000 for five minutes.
 */
package ak.im.event;

/**
 * Posted when the app came back after being away: whether it may go on (false: the time away
 * passed the limit) and that limit in milliseconds.
 */
public class TimedBackEvent {
    public final boolean allowed;
    public final long leaveTime;

    public TimedBackEvent(boolean allowed, long leaveTime) {
        this.allowed = allowed;
        this.leaveTime = leaveTime;
    }
}
