package ak.im.event;

/**
 * Posted once sign-up is done; the input screens of that flow close.
 */
public class SignUpFinishEvent {
}
