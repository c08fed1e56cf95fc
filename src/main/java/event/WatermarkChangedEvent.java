package event;

/**
 * Posted when: watermark changed. It carries nothing; subscribers tell it by its type.
 */
public class WatermarkChangedEvent {
}
