package event;

/**
 * Posted when: emoticon refresh. It carries nothing; subscribers tell it by its type.
 */
public class EmoticonRefreshEvent {
}
