package ak.im.event;

/**
 * Posted once the enterprise is chosen elsewhere; the choose-enterprise screen closes.
 */
public class TextWrapper {
}
