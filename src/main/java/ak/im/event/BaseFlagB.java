package ak.im.event;

/**
 * Posted when the log upload fails; the feedback and settings screens report the failure.
 */
public class BaseFlagB {
}
