/*
 * Holds a fixed 16-byte key, the 128 bits AES-128 needs, as a shared constant; the private
 * constructor keeps the class from being instantiated.
 */
package ak.im.module;

/**
 * Constants of the Bluetooth key's link protocol.
 */
public final class BleConstant {
    /**
     * The AES-128 key the key device and the app share before authentication: the challenge nonce
     * and the device's nonce/kn answer are ECB-encrypted with it (AbKeyAuthenticator).
     */
    public static final byte[] DEFAULT_SKEY_AES = {
            0x08, 0x7c, 0x06, 0x27, 0x30, 0x3C, 0x36, 0x21, 0x10, 0x34, 0x2c, 0x1B, 0x11, 0x12, 0x14, 0x6B};

    private BleConstant() {
    }
}
