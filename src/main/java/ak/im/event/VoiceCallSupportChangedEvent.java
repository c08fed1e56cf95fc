package ak.im.event;

/**
 * Posted when the global voice-call support changes; user pages show or hide their call buttons.
 */
public class VoiceCallSupportChangedEvent {
}
