package event;

/**
 * Posted when: sip mute toggle. It carries nothing; subscribers tell it by its type.
 */
public class SipMuteToggleEvent {
}
