package event;

/**
 * Posted when: akey binding recreate. It carries nothing; subscribers tell it by its type.
 */
public class AKeyBindingRecreateEvent {
}
