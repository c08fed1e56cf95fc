package ak.im.event;

/**
 * The user asked to add an emoticon: the image picker opens for it.
 */
public class AddEmoticonEvent {
}
