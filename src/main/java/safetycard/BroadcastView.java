package safetycard;

/**
 * The safety card status event posted when the SIM state broadcast arrives.
 */
public class BroadcastView extends SafetyCardStatusEvent {
}
