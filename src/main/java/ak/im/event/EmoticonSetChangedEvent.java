package ak.im.event;

/**
 * Posted when the emoticon set changes.
 */
public class EmoticonSetChangedEvent {
}
