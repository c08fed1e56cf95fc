package ak.im.blue.intface;

import device.keyheader.Packet;

/**
 * Watches what comes in from the key: each raw frame (L0) and each assembled packet (L1).
 */
public interface L0L1PackageReceiver {
    void onReceiveL0Package(byte[] frame);

    void onReceiveL1Package(Packet packet);
}
