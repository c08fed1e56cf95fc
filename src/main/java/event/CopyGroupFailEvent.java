package event;

/**
 * Posted when: copy group fail. It carries nothing; subscribers tell it by its type.
 */
public class CopyGroupFailEvent {
}
