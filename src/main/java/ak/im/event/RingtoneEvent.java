package ak.im.event;

/**
 * A notification channel has lost its sound: the ringtone setting is to be offered again.
 */
public class RingtoneEvent {
}
