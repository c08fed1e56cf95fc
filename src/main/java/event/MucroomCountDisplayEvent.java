package event;

/**
 * Posted when: mucroom count display. It carries nothing; subscribers tell it by its type.
 */
public class MucroomCountDisplayEvent {
}
