package ak.im.blue.intface;

import device.keyheader.L2Package;

/**
 * Receives each L2 package the key sends.
 */
public interface L2PackageReceiver {
    void onReceiveL2Package(L2Package l2Package);
}
