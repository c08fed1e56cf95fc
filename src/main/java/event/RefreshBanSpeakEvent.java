package event;

/**
 * Posted when: refresh ban speak. It carries nothing; subscribers tell it by its type.
 */
public class RefreshBanSpeakEvent {
}
