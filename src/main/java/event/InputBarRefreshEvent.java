package event;

/**
 * Posted when: input bar refresh. It carries nothing; subscribers tell it by its type.
 */
public class InputBarRefreshEvent {
}
