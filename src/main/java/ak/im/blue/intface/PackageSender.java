package ak.im.blue.intface;

import device.keyheader.Packet;

/**
 * Watches what goes out to the key: each raw frame (L0) and each whole packet (L1) once sent.
 */
public interface PackageSender {
    void onSendL0Package(byte[] frame);

    void onSendL1Package(Packet packet);
}
