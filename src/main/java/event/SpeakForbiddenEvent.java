package event;

/**
 * Posted when: speak forbidden. It carries nothing; subscribers tell it by its type.
 */
public class SpeakForbiddenEvent {
}
