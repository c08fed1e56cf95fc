package event;

/**
 * Posted when: unstable chat destroy. It carries nothing; subscribers tell it by its type.
 */
public class UnstableChatDestroyEvent {
}
