package ak.im.event;

/**
 * Posted once a password reset is done; the input screens of that flow close.
 */
public class ResetPwdFinishEvent {
}
