package ak.im.event;

/**
 * Bluetooth SCO audio was switched on: the call screens clear their speaker indicator.
 */
public class BluetoothScoEvent {
}
