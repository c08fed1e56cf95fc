/*
 * Models one Bluetooth LE key on top of BaseABKey. scanDevice starts a BLE scan, turns each newly
 * seen device into an ABKey carrying its address and signal, and blocks the caller until the time
 * is up; the keys found sort strongest first. bindingBeforeInit then drives the base class's
 * connection: connect if needed, pass the access check, and read the serial number through initSN.
 */
package ak.im.module;

import ak.im.blue.intface.ScanCallback;
import ak.im.sdk.manager.BleProtocolStack;
import ak.im.utils.Log;

import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Bluetooth key (type "akey.bt"): found by a Bluetooth LE scan, its path is its MAC address
 * and its serial number is read from the key's device information once connected.
 */
public class ABKey extends BaseABKey implements Comparable<ABKey> {
    private static final String TAG = "ABKey";

    /** Reports each key a scan finds. */
    public interface ABKeyScan {
        void onScan(ABKey abKey);
    }

    /** Signal strength when last seen, in dBm. */
    private int rssi;
    /** Set once the key matched the account's binding after it was connected. */
    private boolean bindingBeforeInit;

    public ABKey() {
        type = "akey.bt";
    }

    public ABKey(String macAddress, int rssi) {
        this();
        this.path = macAddress;
        this.rssi = rssi;
    }

    /**
     * Scans for keys for timeMillis, reporting each address once; the calling thread waits for the
     * end of the scan.
     */
    /** Scans for keys for five seconds. */
    public static void scanDevice(ABKeyScan scan) {
        scanDevice(scan, 5000L);
    }

    public static void scanDevice(ABKeyScan scan, long timeMillis) {
        // The callback may run on another thread while this one sleeps, hence a concurrent set;
        // add returns false for an address already seen, so each key is reported once per scan.
        Set<String> found = ConcurrentHashMap.newKeySet();
        ScanCallback callback = (device, rssi, scanRecord) -> {
            if (device != null && device.getAddress() != null && found.add(device.getAddress())) {
                scan.onScan(new ABKey(device.getAddress(), rssi));
            }
        };
        BleProtocolStack.getInstance().startScan(callback);
        // The scan lasts as long as the sleep; an interrupt ends it early and restores the
        // interrupt flag, and finally stops the scan either way.
        try {
            Thread.sleep(timeMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            BleProtocolStack.getInstance().stopScan();
        }
        Log.i(TAG, "scan over, found " + found.size());
    }

    /**
     * A Bluetooth key is unbound on the key itself, not with a passcode here: the dialog says so.
     * Either listener may be null.
     */
    public static android.app.AlertDialog showUnbindingAlertDialog(android.content.Context context,
            android.content.DialogInterface.OnDismissListener onDismiss, android.content.DialogInterface.OnCancelListener onCancel) {
        // Built, shown and returned so the caller can dismiss it; the only button just dismisses,
        // which also fires onDismiss.
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                .setTitle(ak.im.utils.LocalizedStringUtil.getString(context, app.res.StringIds.akey_status))
                .setMessage(ak.im.utils.LocalizedStringUtil.getString(context, app.res.StringIds.abkey_other_unbinding_notify))
                .setPositiveButton(ak.im.utils.LocalizedStringUtil.getString(context, app.res.StringIds.yes), (d, which) -> d.dismiss())
                .setOnDismissListener(onDismiss)
                .setOnCancelListener(onCancel)
                .create();
        dialog.show();
        return dialog;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /** Connects to the key, passes its access check and reads its serial number. */
    public boolean bindingBeforeInit() {
        // An open connection is reused; the steps run in order and stop at the first failure, e.g.
        // a refused access check never reaches initSN.
        if (!isConnected() && !openConnection()) {
            Log.w(TAG, "connect " + path + " failed");
            return false;
        }
        if (!accessAuthentication()) {
            Log.w(TAG, "access authentication of " + path + " failed");
            return false;
        }
        try {
            return initSN();
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setBindingBeforeInit(boolean bindingBeforeInit) {
        this.bindingBeforeInit = bindingBeforeInit;
    }

    /** The key matched its binding and is still connected with access. */
    @Override
    public boolean isBindingBeforeInit() {
        // The field is set only through setBindingBeforeInit; a successful bindingBeforeInit()
        // call does not set it.
        return bindingBeforeInit && super.isBindingBeforeInit();
    }

    @Override
    protected boolean initSN() throws ConnectionDisconnectedException {
        try {
            // serialNumber is overwritten only after the info was read; a refused access counts as
            // a plain failure, like missing info.
            if (!lookInfoAndState() || bleDeviceInfo == null) {
                return false;
            }
        } catch (NotAccessException e) {
            e.printStackTrace();
            return false;
        }
        serialNumber = bleDeviceInfo.getSerialNumber();
        // An empty or null serial number from the key fails as well.
        return !isSNEmpty();
    }

    @Override
    protected boolean isSNEmpty() {
        return TextUtils.isEmpty(serialNumber);
    }

    @Override
    protected String getMacAddress() {
        return path == null ? "" : path;
    }

    /** The strongest signal first. */
    @Override
    public int compareTo(ABKey other) {
        // The arguments are swapped for descending order: rssi -40 against -70 gives
        // Integer.compare(-70, -40) < 0, so the -40 key sorts first.
        return Integer.compare(other.rssi, rssi);
    }
}
