package ak.im.blue.intface;

/**
 * Told when the phone's Bluetooth adapter is switched off.
 */
public interface OnBluetoothClosedListener {
    void onClose();
}
