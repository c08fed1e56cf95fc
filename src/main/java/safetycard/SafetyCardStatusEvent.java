package safetycard;

/**
 * Posted when the state of the safety card may have changed; subscribers read it again.
 */
public class SafetyCardStatusEvent {
}
