package ak.im.event;

/**
 * Posted once an enterprise server is chosen; the screens of the sign-up flow close.
 */
public class EnterpriseChosenEvent {
}
