package event;

/**
 * Posted when: akey removed. It carries nothing; subscribers tell it by its type.
 */
public class AKeyRemovedEvent {
}
