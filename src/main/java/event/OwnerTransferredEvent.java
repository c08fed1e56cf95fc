package event;

/**
 * Posted when: owner transferred. It carries nothing; subscribers tell it by its type.
 */
public class OwnerTransferredEvent {
}
