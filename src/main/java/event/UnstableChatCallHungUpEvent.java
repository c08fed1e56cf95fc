package event;

/**
 * Posted when: unstable chat call hung up. It carries nothing; subscribers tell it by its type.
 */
public class UnstableChatCallHungUpEvent {
}
