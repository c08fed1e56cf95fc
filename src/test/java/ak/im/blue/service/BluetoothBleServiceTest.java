/*
 * Exercises BluetoothBleService against Robolectric's Bluetooth shadows. Scan callbacks are added
 * to and removed from the adapter, openConnection connects over GATT, and sendL0Frame writes to
 * the key. openConnection waits for the connection outcome, so it runs on another thread while the
 * test plays the remote side. It waits for the GATT object that connectGatt creates, fills in the
 * discoverable services and reports the connection. A device that offers the key's service gives a
 * usable link. One without it makes openConnection return false and leaves the service
 * unconnected.
 */
package ak.im.blue.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.BluetoothGattUuids;

@RunWith(RobolectricTestRunner.class)
public class BluetoothBleServiceTest {
    /**
     * One address names the remote device, goes to openConnection and notifyConnection, and must
     * come back from getLastConnectionMacAddress.
     */
    private static final String KEY_MAC = "00:11:22:33:44:55";

    /** The key is scanned for, connected (its service found, its answers notified) and sent a frame. */
    @Test
    public void scanConnectAndSendToKey() throws Exception {
        AppConfigManager.getInstance().setSupportABKey(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothBleService service = Robolectric.buildService(BluetoothBleService.class).create().get();
        service.onBind(new Intent());

        BluetoothAdapter.LeScanCallback scan = (device, rssi, record) -> { };
        // startScan must hand the given callback to the adapter's LE scan. stopScan must then
        // leave the adapter with no scan callbacks at all.
        service.startScan(scan);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().contains(scan));
        service.stopScan();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // The key's GATT profile: a service with the notify and the write characteristic.
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(BluetoothGattUuids.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(BluetoothGattUuids.NOTIFY_CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(BluetoothGattUuids.WRITE_CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        gattService.addCharacteristic(notify);
        gattService.addCharacteristic(write);

        // openConnection runs off the test thread because it waits for a connection result that
        // only this thread can deliver through the shadow.
        CompletableFuture<Boolean> opened = CompletableFuture.supplyAsync(() -> service.openConnection(KEY_MAC));
        BluetoothDevice device = adapter.getRemoteDevice(KEY_MAC);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Polls every 20 ms, for up to 3 seconds, until connectGatt has created a BluetoothGatt
        // for the device.
        for (long end = System.currentTimeMillis() + 3000; gatts.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Thread.sleep(300); // openConnection keeps the gatt connectGatt returned before it waits
        ShadowBluetoothGatt gatt = shadowOf(gatts.get(0));
        // The service, the readable notify characteristic and the connection report are added in
        // this order, so the key's profile is already in place when the connection is reported.
        gatt.addDiscoverableService(gattService);
        gatt.allowCharacteristicNotification(notify);
        gatt.notifyConnection(KEY_MAC);
        // openConnection must report success within 5 seconds. After that the service counts
        // itself connected to this address.
        assertTrue(opened.get(5, TimeUnit.SECONDS));
        assertTrue(service.isConnected());
        assertEquals(KEY_MAC, service.getLastConnectionMacAddress());

        byte[] frame = {0x5a, 0x01, 0x00, 0x02, 0x10, 0x20};
        // sendL0Frame returns true, and the bytes last written through the GATT are exactly the
        // frame, unchanged.
        assertTrue(service.sendL0Frame(frame));
        assertArrayEquals(frame, gatt.getLatestWrittenBytes());
    }

    /** A device without the key's service is not taken for the key: the link is dropped. */
    @Test
    public void deviceWithoutKeyServiceIsNotConnected() throws Exception {
        AppConfigManager.getInstance().setSupportABKey(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothBleService service = Robolectric.buildService(BluetoothBleService.class).create().get();
        service.onBind(new Intent());

        CompletableFuture<Boolean> opened = CompletableFuture.supplyAsync(() -> service.openConnection(KEY_MAC));
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(KEY_MAC)).getBluetoothGatts();
        for (long end = System.currentTimeMillis() + 3000; gatts.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Thread.sleep(300); // openConnection keeps the gatt connectGatt returned before it waits
        // Here the GATT offers no services at all before the connection is reported.
        shadowOf(gatts.get(0)).notifyConnection(KEY_MAC);
        // The longer 10-second wait leaves openConnection time to give up. It must return false,
        // and a later send must fail as well.
        assertFalse(opened.get(10, TimeUnit.SECONDS));
        assertFalse(service.isConnected());
        assertFalse(service.sendL0Frame(new byte[]{1}));
    }
}
