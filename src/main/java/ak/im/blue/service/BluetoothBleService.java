/*
 * Runs a bound Android service that keeps one BLE GATT link to a device and offers connect,
 * disconnect, reconnect, scanning and frame sending through a binder stub that hands each call to
 * the service's public methods. openConnection calls connectGatt and then blocks on threadMonitor.
 * Meanwhile the GATT callback chain runs: link up, then discoverServices, then a worker thread
 * that gathers the known characteristics and enables notifications. That chain fills
 * characteristicMap and wakes the waiter. Incoming notifications go to
 * BleProtocolStack.handleFrame, and outgoing frames go out through sendL0Frame. connectionState,
 * reconnecting and characteristicMap are shared by binder threads, GATT callback threads and the
 * discovery worker, and a receiver for adapter state drops the link when Bluetooth turns off.
 */
package ak.im.blue.service;

import ak.bluetooth.ble.IBluetoothBleService;

import ak.im.blue.intface.OnBluetoothClosedListener;
import ak.im.blue.intface.OnConnectionDisconnectedListener;
import ak.im.blue.intface.OnConnectionSuccessListener;
import ak.im.blue.intface.ScanCallback;
import ak.im.blue.intface.BluetoothConnectionApi;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BleProtocolStack;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.BluetoothGattUuids;
import ak.im.utils.StringUtils2;
import ak.im.utils.ThreadMechanism;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * bluetooth ble compatible service
 */
@SuppressLint("NewApi")
public class BluetoothBleService extends Service implements BluetoothConnectionApi {

	/**
	 * openConnection waits on this monitor, and notifyWaiter signals it from the GATT callbacks
	 * once discovery succeeds, fails, or the link drops while connecting.
	 */
	private ThreadMechanism threadMonitor = new ThreadMechanism();

	/**
	 * True only inside reconnection until openConnection has called connectGatt. While it is set,
	 * a disconnect callback does not fire disconnectedListener, and openConnection may proceed
	 * even if state is 2.
	 */
	private boolean reconnecting = false;
	/**
	 * Set only when openConnection reaches state 2; reconnection reuses it and refuses to run
	 * while it is empty.
	 */
	private String lastConnectionMacAddress = "";
	private String connectionAddress = "";

	private BluetoothGatt bluetoothGatt;
	private BluetoothAdapter bluetoothAdapter;
	private OnConnectionDisconnectedListener disconnectedListener;
	private OnConnectionSuccessListener connectionSuccessListener;
	private OnBluetoothClosedListener bluetoothClosedListener;

	private boolean enableNotify = false;
	/**
	 * 连接状态: 0 初始, 1 正在连接, 2 已连接, 3 正在断开, 4 已关闭
	 */
	private int connectionState = 0;

	/**
	 * Maps lookup names from BluetoothGattUuids to the characteristics found on the device; every
	 * access synchronizes on the map itself because the discovery worker writes it while binder
	 * threads read it.
	 */
	private Map<String, BluetoothGattCharacteristic> characteristicMap = new HashMap<String, BluetoothGattCharacteristic>();
	private Map<String, BluetoothGatt> gattMap = new ConcurrentHashMap<String, BluetoothGatt>();
	/**
	 * Keyed by an address's hashCode, as deleteServicesDiscoveredAddress shows.
	 */
	private SparseArray<String> servicesDiscoveredAddresses = new SparseArray<String>(10);
	/**
	 * Guards enableNotify, which onDescriptorWrite sets on a callback thread while
	 * setCharacteristicNotification polls it from the discovery worker.
	 */
	private final Object enableNotifyLock = new Object();

	/**
	 * IBinder  wrapper
	 */
	private final IBinder binder = new IBluetoothBleService.Stub() {
		@Override
		public boolean disconnectConnection() throws RemoteException {
			return BluetoothBleService.this.disconnectConnection();
		}

		@Override
		public String getLastConnectionMacAddress() throws RemoteException {
			return BluetoothBleService.this.getLastConnectionMacAddress();
		}

		@Override
		public boolean isConnected() throws RemoteException {
			return BluetoothBleService.this.isConnected();
		}

		@Override
		public boolean isConnecting() throws RemoteException {
			return BluetoothBleService.this.isConnecting();
		}

		@Override
		public boolean isReconnecting() {
			return BluetoothBleService.this.isReconnectioning();
		}

		@Override
		public boolean openConnection(String address) throws RemoteException {
			return BluetoothBleService.this.openConnection(address);
		}

		@Override
		public void permissionSupport() throws RemoteException {
			BluetoothBleService.this.permissionSupport();
		}

		@Override
		public boolean reconnection() throws RemoteException {
			return BluetoothBleService.this.reconnection();
		}

		@Override
		public boolean sendL0Frame(byte[] value) throws RemoteException {
			return BluetoothBleService.this.sendL0Frame(value);
		}

		@Override
		public void setOnBluetoothClosedListener(OnBluetoothClosedListener listener) throws RemoteException {
			BluetoothBleService.this.setOnBluetoothClosedListener(listener);
		}

		@Override
		public void setOnConnectionSuccessListener(OnConnectionSuccessListener listener) throws RemoteException {
			BluetoothBleService.this.setOnConnectionSuccessListener(listener);
		}

		@Override
		public void setOnDisconnectedListener(OnConnectionDisconnectedListener listener) throws RemoteException {
			BluetoothBleService.this.setOnDisconnectedListener(listener);
		}

		@Override
		public void startScan(ScanCallback callback) throws RemoteException {
			BluetoothBleService.this.startScan(callback);
		}

		@Override
		public void stopScan() throws RemoteException {
			BluetoothBleService.this.stopScan();
		}
	};

	private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			BaseBundle aBundle = intent.getExtras();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// getExtras is read without a null check; EXTRA_STATE comes with
				// ACTION_STATE_CHANGED broadcasts.
				int adapterState = aBundle.getInt(BluetoothAdapter.EXTRA_STATE);
				switch (adapterState) {
				case BluetoothAdapter.STATE_ON:
					Log.i(BluetoothBleService.class.getSimpleName(), "BluetoothAdapter state to on!");
					// Refreshing the adapter here lets openConnection and reconnection work again
					// after Bluetooth comes back on, since enableAdapter may have left the field
					// null.
					bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					break;
				case BluetoothAdapter.STATE_OFF:
					Log.i(BluetoothBleService.class.getSimpleName(), "BluetoothAdapter state to off!");
					// The link is dropped first and the adapter is nulled afterwards, so connect
					// attempts fail fast until STATE_ON arrives; only then is the closed listener
					// told.
					disconnectConnection();
					bluetoothAdapter = null;
					if (null != bluetoothClosedListener) {
						bluetoothClosedListener.onClose();
					}
					break;
				default:
					break;
				}
			} else {
				Log.e(BluetoothBleService.class.getSimpleName(), "rec  broadcast unknown the action is " + action);
			}
		}
	};

	/**
	 * Holds the callback passed to startScan so that stopScan can hand the same object to
	 * stopLeScan.
	 */
	private BluetoothAdapter.LeScanCallback scanCallback = null;

	private final BluetoothAdapter.LeScanCallback deviceLogCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.i(BluetoothBleService.class.getSimpleName(), "device mac is :" + device.getAddress());
		}

	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();
			Log.e(BluetoothBleService.class.getSimpleName(), "onCharacteristicChanged \n" + StringUtils2.getHexString(data));
			// Raw notification bytes from the device are the inbound path of the protocol;
			// sendL0Frame is the outbound one.
			BleProtocolStack.getInstance().handleFrame(data);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.e(BluetoothBleService.class.getSimpleName(), "onCharacteristicRead");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.e(BluetoothBleService.class.getSimpleName(), "onCharacteristicWrite");
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (BluetoothProfile.STATE_CONNECTED == newState) {
				if (null != bluetoothGatt) {
					// Discovery is started on the field rather than on the callback's gatt, so the
					// chain continues only while a current link is held.
					bluetoothGatt.discoverServices();
				} else {
					Log.e(BluetoothBleService.class.getSimpleName(), "onConnectionStateChange mBluetoothGatt is null");
				}
				// The success listener fires when the link comes up, before service discovery and
				// notification setup have finished.
				if (null != connectionSuccessListener) {
					Log.e(BluetoothBleService.class.getSimpleName(), "mOnSuccessfulListener ok");
					connectionSuccessListener.onSuccess();
				}
				Log.i(BluetoothBleService.class.getSimpleName(), "Connectiond GATT Successful!");
			} else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
				// A late callback of a replaced link only closes its own gatt.
				boolean currentLink = null == bluetoothGatt || gatt == bluetoothGatt;
				// Waking openConnection early makes it re-check the state; once this callback sets
				// state 4, the isConnecting test there fails and the attempt is torn down.
				if (currentLink && isConnecting()) {
					notifyWaiter();
				}
				// A local disconnect sets state 3 first and reconnection sets reconnecting, so
				// only a drop the phone did not request reaches disconnectedListener.
				if (currentLink && isConnected() && !isDisconnecting() && !reconnecting) {// 断开状态时认为是abkey蓝牙设备主要断开
					if (null != disconnectedListener) {
						Log.e(BluetoothBleService.class.getSimpleName(), "onDisconnectedListener ok");
						disconnectedListener.onDisconnected();
					}
					Log.e(BluetoothBleService.class.getSimpleName(), "abkey take the initiative to disconnect!");
				}
				// A disconnect of the current link ends in state 4, and every disconnect closes the
				// callback's own gatt. bluetoothGatt may already be null by then.
				if (currentLink) {
					connectionState = 4;
				}
				gatt.close();
				Log.i(BluetoothBleService.class.getSimpleName(), "Connectiond Disconnect!");
			}
			Log.i(BluetoothBleService.class.getSimpleName(), "gatt is " + gatt.toString() + "onConnectionStateChange  status is " + newState);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			byte[] data = descriptor.getValue();
			Log.e(BluetoothBleService.class.getSimpleName(), "onDescriptorWrite is " + Arrays.toString(data));
			// Only a write of ENABLE_NOTIFICATION_VALUE counts as confirmation;
			// setCharacteristicNotification polls the flag this sets.
			if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, data)) {
				setIsEnableNotify(true);
				Log.i(BluetoothBleService.class.getSimpleName(), "setIsEnableNotify");
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(BluetoothBleService.class.getSimpleName(), "onServicesDiscovered received: " + status);
				// The worker thread lets the callback return while setCharacteristicNotification
				// sleeps and polls for the descriptor-write confirmation.
				new Thread() {
					public void run() {
						Map<String, BluetoothGattCharacteristic> mTempCharacteristicMap = new HashMap<String, BluetoothGattCharacteristic>();
						findServiceCharacteristics(bluetoothGatt, mTempCharacteristicMap);
						BluetoothGattCharacteristic notifyCharacteristic = mTempCharacteristicMap.get(BluetoothGattUuids.NOTIFY_CHARACTERISTIC_KEY);
						// The found characteristics are published only if notifications were
						// enabled. Otherwise the map stays empty, and openConnection's size check
						// fails even though services were found.
						if (setCharacteristicNotification(gatt, notifyCharacteristic, true)) {
							putCharacteristicMap(mTempCharacteristicMap);
							Log.e(BluetoothBleService.class.getSimpleName(), "mTempCharacteristicMap" + mTempCharacteristicMap.size());
							Log.e(BluetoothBleService.class.getSimpleName(), "mTempCharacteristicMap" + characteristicMapSize());
						}
						// Signals whether or not setup succeeded, so openConnection does not sit
						// out the full wait.
						notifyWaiter();
					}

				}.start();
			} else {
				// Failed discovery wakes openConnection at once; the map is still empty, so the
				// attempt ends in teardown.
				notifyWaiter();
				Log.i(BluetoothBleService.class.getSimpleName(), "onServicesDiscovered end");
			}
		}
	};

	private void clearCharacteristicMap() {
		synchronized (characteristicMap) {
			characteristicMap.clear();
		}
	}

	private int characteristicMapSize() {
		synchronized (characteristicMap) {
			return characteristicMap.size();
		}
	}

	private void notifyWaiter() {
		threadMonitor.notifyThread();
	}

	private static class BluetoothBleIntentFilte extends IntentFilter {
		public BluetoothBleIntentFilte() {
			addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		}
	}

	/**
	 * Android's enable() works asynchronously, so the second isEnabled check often leaves the
	 * field null until the STATE_ON broadcast sets it. The result is true in every case, so
	 * callers must use isAdapterNull to learn whether the adapter is ready.
	 */
	private boolean enableAdapter() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter = null;
		}
		return true;
	}

	/**
	 * A service is scanned only when its UUID resolves through lookup with mode 0. Within it, each
	 * characteristic whose UUID resolves with mode 1 is stored under the returned name. A later
	 * duplicate name replaces an earlier entry, and a null gatt leaves the map unchanged.
	 */
	private void findServiceCharacteristics(BluetoothGatt gatt, Map<String, BluetoothGattCharacteristic> map) {
		if (null == gatt) {
			Log.i(BluetoothBleService.class.getSimpleName(), "findAllServiceAndCharacteristic  bluetoothGatt is null!");
			return;
		}
		for (BluetoothGattService bgService : gatt.getServices()) {
			String bgServiceName = BluetoothGattUuids.lookup(bgService.getUuid().toString(), null, 0);
			Log.i(BluetoothBleService.class.getSimpleName(), "service uuid :" + bgService.getUuid());
			if (null != bgServiceName) {
				Log.e(BluetoothBleService.class.getSimpleName(), "find " + "BluetoothGattService ok!");
				for (BluetoothGattCharacteristic bgc : bgService.getCharacteristics()) {
					Log.i(BluetoothBleService.class.getSimpleName(), "characteristic uuid :" + bgc.getUuid());
					String bgcName = BluetoothGattUuids.lookup(bgc.getUuid().toString(), null, 1);
					if (null != bgcName) {
						map.put(bgcName, bgc);
					}
				}
			}
		}
		Log.e(BluetoothBleService.class.getSimpleName(), "characteristicMap size is" + map.size());
	}

	private BluetoothGattCharacteristic getWriteCharacteristic() {
		synchronized (characteristicMap) {
			return characteristicMap.get(BluetoothGattUuids.WRITE_CHARACTERISTIC_KEY);
		}
	}

	private boolean isAdapterNull() {
		return bluetoothAdapter == null;
	}

	/**
	 * Ready means the map holds as many entries as BluetoothGattUuids.getSize(1) reports for the
	 * characteristic table; for example, if that size is 2, both named characteristics must have
	 * been found and published.
	 */
	private boolean isCharacteristicsReady() {
		return characteristicMapSize() == BluetoothGattUuids.getSize(1);
	}

	private boolean isGattNull() {
		return bluetoothGatt == null;
	}

	/**
	 * Used as the first gate of disconnect, open, reconnect and scan calls; when the config says
	 * no, those calls return early without touching Bluetooth.
	 */
	private boolean isAbKeySupported() {
		boolean support = AppConfigManager.getInstance().isSupportABKey();
		if (!support) {
			Log.e(BluetoothBleService.class.getSimpleName(), "Not support bluetooth!");
		}
		return support;
	}

	private void putCharacteristicMap(Map<String, BluetoothGattCharacteristic> characteristicMap) {
		synchronized (this.characteristicMap) {
			this.characteristicMap.putAll(characteristicMap);
		}
	}

	private void clearConnectionState() {
		setIsEnableNotify(false);
		clearCharacteristicMap();
	}

	/**
	 * The scan runs for about 100 ms, and stopScan adds its own 100 ms pause. Both happen on the
	 * thread that runs onCreate.
	 */
	private void runScanTest() {
		Log.i(BluetoothBleService.class.getSimpleName(), "scanTest");
		startScan(new ScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
				Log.i(BluetoothBleService.class.getSimpleName(), "mac " + device.getAddress() + " name " + device.getName() + "->" + rssi);
			}
		});
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stopScan();
	}

	/**
	 * Removes the address from the discovered services addresses.
	 *
	 * @param address
	 */
	public void deleteServicesDiscoveredAddress(String address) {
		// Works by hashCode, so it removes the entry stored under that hash, whatever address put
		// it there.
		servicesDiscoveredAddresses.delete(address.hashCode());
	}

	/**
	 * 手机断开连接
	 *
	 * @return
	 */
	@Override
	public boolean disconnectConnection() {
		Log.i(BluetoothBleService.class.getSimpleName(), "disconnectConnection");
		if (!isAbKeySupported()) {
			return false;
		}
		// State 3 is set before disconnect() so the resulting callback treats the drop as
		// requested locally. The field is cleared here, but the gatt is closed later by the
		// disconnect callback.
		if (!isGattNull()) {
			connectionState = 3;
			bluetoothGatt.disconnect();
			bluetoothGatt = null;
		}
		enableNotify = false;
		clearCharacteristicMap();
		Log.i(BluetoothBleService.class.getSimpleName(), "close gatt successful!");
		return true;
	}

	/**
	 * 获得最新的蓝牙连接mac
	 *
	 * @return
	 */
	public String getLastConnectionMacAddress() {
		return lastConnectionMacAddress;
	}

	/**
	 * 是否已经连接
	 *
	 * @return
	 */
	public boolean isConnected() {
		return connectionState == 2;
	}

	/**
	 * 是否正在连接
	 *
	 * @return
	 */
	public boolean isConnecting() {
		return connectionState == 1;
	}

	/**
	 * 是否正在断开连接
	 *
	 * @return
	 */
	public boolean isDisconnecting() {
		return connectionState == 3;
	}

	/**
	 * 是否已经启用notify功能
	 *
	 * @return
	 */
	public boolean isEnableNotify() {
		synchronized (enableNotifyLock) {
			return enableNotify;
		}
	}

	/**
	 * discover services address
	 *
	 * @param address
	 */
	public boolean isExistsDiscoveredServicesAddress(String address) {
		// Reads a flag from a private preferences file, keyed by a fixed prefix plus the address;
		// it is false until saveDiscoveredServicesAddress has stored that address.
		final SharedPreferences preferences = getSharedPreferences("discovered_services_address", Context.MODE_PRIVATE);
		return preferences.getBoolean("asim_address_" + address, false);
	}

	/**
	 * 判断是否本service正在重新连接
	 *
	 * @return
	 */
	public boolean isReconnectioning() {
		return reconnecting;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(BluetoothBleService.class.getSimpleName(), "onBind!");
		// The adapter is fetched, and enabling it is attempted, on each bind, so a freshly bound
		// client can connect without calling permissionSupport first.
		enableAdapter();
		return binder;
	}

	@Override
	public void onCreate() {
		Log.e(BluetoothBleService.class.getSimpleName(), "onCreate");
		super.onCreate();
		runScanTest();
		// Registers the receiver that tracks adapter on/off; onDestroy unregisters it.
		AkeyChatUtils.registerNewReceiver(this, bluetoothStateReceiver, new BluetoothBleIntentFilte());
	}

	@Override
	public void onDestroy() {
		Log.e(BluetoothBleService.class.getSimpleName(), "onDestroy");
		// The link is dropped before the receiver is removed, and the disconnect listener is
		// cleared so a late callback does not report this teardown.
		disconnectConnection();
		stopScan();
		disconnectedListener = null;
		unregisterReceiver(bluetoothStateReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(BluetoothBleService.class.getSimpleName(), "onUnbind");
		disconnectConnection();
		disconnectedListener = null;
		enableNotify = false;
		stopScan();
		// Returning true asks Android to call onRebind rather than onBind if clients bind again.
		return true;
	}

	/**
	 * open new Connection
	 *
	 * @param connectionMacAddress
	 * @return
	 */
	@Override
	public boolean openConnection(final String connectionMacAddress) {

		Log.i(BluetoothBleService.class.getSimpleName(), "openConnection");

		if (!isAbKeySupported()) {
			return false;
		}
		if (connectionMacAddress == null || connectionMacAddress.isEmpty()) {
			return false;
		}
		BluetoothDevice device = null;
		try {
			if (isAdapterNull()) {
				Log.d(BluetoothBleService.class.getSimpleName(), "openConnection getBluetoothAdapter is null");
				return false;
			}
			device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(connectionMacAddress);
		} catch (IllegalArgumentException e) {
			return false;
		}
		// A new attempt is allowed unless state is 2; during reconnection it is allowed even then.
		// The map is cleared before state 1 so a stale map cannot pass the readiness check.
		if (device != null && (!isConnected() || reconnecting)) {
			try {
				clearCharacteristicMap();
				connectionState = 1;
				bluetoothGatt = device.connectGatt(this, false, this.gattCallback);
				reconnecting = false;
			} catch (Exception e) {
				reconnecting = false;
				connectionState = 0;
				Log.i(BluetoothBleService.class.getSimpleName(), "connectGatt error message is " + e.getMessage());
				return false;
			}
		} else {
			Log.i(BluetoothBleService.class.getSimpleName(), "state is:" + connectionState);
			return false;
		}
		// 等待服务发现完成或超时
		threadMonitor.threadWait(3600L);

		// Both conditions are needed: every expected characteristic must be published, and state
		// must still be 1. A disconnect during the wait moves state to 4 and fails the attempt
		// even if discovery had finished.
		if (characteristicMapSize() == BluetoothGattUuids.getSize(1) && isConnecting()) {
			connectionState = 2;
			setIsEnableNotify(false);
			lastConnectionMacAddress = connectionMacAddress;
			Log.i(BluetoothBleService.class.getSimpleName(), "open new connect successful!");
			return true;
		} else {
			// On failure the gatt is disconnected and closed here, and the notify flag and map are
			// reset, so the next attempt starts from empty.
			if (null != bluetoothGatt) {
				connectionState = 3;
				bluetoothGatt.disconnect();
				bluetoothGatt.close();
				bluetoothGatt = null;
			}
			clearConnectionState();
			Log.i(BluetoothBleService.class.getSimpleName(), "ServicesDiscovered out time || disconnect !");
			return false;
		}
	}

	/**
	 * Enables the bluetooth adapter.
	 */

	public void permissionSupport() {
		enableAdapter();
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (isGattNull()) {
			Log.d(BluetoothBleService.class.getSimpleName(), "readCharacteristic gatt is null!");
			return;
		}
		bluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * 重新建立连接
	 *
	 * @return
	 */
	@Override
	public synchronized boolean reconnection() {

		Log.i(BluetoothBleService.class.getSimpleName(), "reconnection");

		if (!isAbKeySupported()) {
			return false;
		}
		if (isAdapterNull()) {
			Log.d(BluetoothBleService.class.getSimpleName(), "reconnection getBluetoothAdapter is null");
			return false;
		} else if (lastConnectionMacAddress == null || lastConnectionMacAddress.isEmpty()) {
			Log.e(BluetoothBleService.class.getSimpleName(), "reconnection mLastConMacAddress is null || null the String  !");
			return false;
		}
		reconnecting = true;
		disconnectConnection();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return openConnection(lastConnectionMacAddress);
	}

	/**
	 * save discover address
	 *
	 * @param address
	 */
	public void saveDiscoveredServicesAddress(String address) {
		final SharedPreferences preferences = getSharedPreferences("discovered_services_address", Context.MODE_PRIVATE);
		// commit writes synchronously, so isExistsDiscoveredServicesAddress sees the flag as soon
		// as this returns.
		preferences.edit().putBoolean("asim_address_" + address, true).commit();
	}

	@Override
	public boolean sendL0Frame(byte[] value) {
		// A null frame is treated as nothing to send and reports success without writing.
		if (null == value) {
			Log.d(BluetoothBleService.class.getSimpleName(), "WriteValue  value is null!");
			return true;
		}
		// Characteristic特征等待
		if (isCharacteristicsReady()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(BluetoothBleService.class.getSimpleName(), "WriteValue error!");
			return false;
		}
		BluetoothGattCharacteristic writeCharacteristic = getWriteCharacteristic();
		if (writeCharacteristic == null) {
			Log.d(BluetoothBleService.class.getSimpleName(), "sendL0Frame writeCharacteristic is null!");
			return false;
		}
		writeCharacteristic.setValue(value);
		Log.e(BluetoothBleService.class.getSimpleName(), "frame: \n" + StringUtils2.printableBytes(value));

		// Gatt断开连接时
		if (isGattNull() || !isConnected()) {
			Log.i(BluetoothBleService.class.getSimpleName(), "gatt is null ||not Connecte");
			return false;
		}

		// Up to three write attempts are made, with 50 ms after each refusal. For example, three
		// refusals give writes at i = 1, 2 and 3 and 150 ms of sleep; the loop ends at i = 4 and
		// returns false. The first accepted write returns true; the device has not yet
		// acknowledged it.
		int i = 1;
		do {
			writeCharacteristic.setValue(value);
			boolean isCommandSent = bluetoothGatt.writeCharacteristic(writeCharacteristic);
			// gatt提交命令成功
			if (isCommandSent) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			i++;
		} while (i < 4);
		Log.e(BluetoothBleService.class.getSimpleName(), "WriteValue error!");
		return false;
	}

	/**
	 * 开启notify 的读取功能
	 *
	 * @param gatt
	 * @param characteristic
	 * @param enabled
	 */
	public boolean setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (null == gatt) {
			Log.d(BluetoothBleService.class.getSimpleName(), "setCharacteristicNotification BluetoothGatt is null!");
			return false;
		}
		if (null == characteristic) {
			Log.d(BluetoothBleService.class.getSimpleName(), "setCharacteristicNotification characteristic is null!");
			return false;
		}

		// Enabling is tried up to three times. A success breaks with i at 1 to 3, so only i == 4
		// means every try failed.
		int i = 1;
		do {
			boolean success = gatt.setCharacteristicNotification(characteristic, enabled);
			if (success) {
				break;
			}
			i++;
		} while (i < 4);
		if (i == 4) {
			Log.e(BluetoothBleService.class.getSimpleName(), "setCharacteristicNotification false!");
			return false;
		}

		// Only these two characteristic UUIDs get the descriptor write. Any other characteristic,
		// or one without the descriptor, returns false, and the discovery worker then leaves the
		// map empty.
		if ("0000ff01-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())
				|| "0000ff03-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
			characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

			BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
			if (clientConfig != null) {
				clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(clientConfig);
				i = 1;
				// Polls the flag set by onDescriptorWrite up to three times, 200 ms apart, so
				// about 600 ms at most. Without a confirmation the descriptor is written once more
				// and true is returned anyway.
				do {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isEnableNotify()) {
						Log.e(BluetoothBleService.class.getSimpleName(), "writeDescriptor ok!");
						return true;
					}
					i++;
				} while (i < 4);
				gatt.writeDescriptor(clientConfig);
				Log.i(BluetoothBleService.class.getSimpleName(), "pl ok");
				return true;
			}
		}
		return false;
	}

	public void setIsEnableNotify(boolean b) {
		synchronized (enableNotifyLock) {
			enableNotify = b;
		}
	}

	public void setOnBluetoothClosedListener(OnBluetoothClosedListener onBluetoothClosedListener) {
		bluetoothClosedListener = onBluetoothClosedListener;
	}

	public void setOnConnectionSuccessListener(OnConnectionSuccessListener mOnSuccessfulListener) {
		this.connectionSuccessListener = mOnSuccessfulListener;
	}

	public void setOnDisconnectedListener(OnConnectionDisconnectedListener onDisconnectedListener) {
		this.disconnectedListener = onDisconnectedListener;
	}

	/**
	 * 开始扫描
	 *
	 * @param scanCallback
	 */
	public void startScan(BluetoothAdapter.LeScanCallback scanCallback) {
		Log.i(BluetoothBleService.class.getSimpleName(), "onScan");
		if (!isAbKeySupported()) {
			return;
		}
		if (scanCallback == null) {
			Log.d(BluetoothBleService.class.getSimpleName(), "scanCallback is null!");
			return;
		}
		// Scans on the default adapter rather than the cached field, so scanning works even while
		// bluetoothAdapter is null. The callback is stored only when the scan was started.
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			adapter.startLeScan(scanCallback);
			this.scanCallback = scanCallback;
		} else {
			Log.d(BluetoothBleService.class.getSimpleName(), "startScaon error");
		}
	}

	/**
	 * 停止扫描
	 */
	public void stopScan() {
		Log.i(BluetoothBleService.class.getSimpleName(), "stopScan");
		if (!isAbKeySupported()) {
			return;
		}
		// Only the callback stored by startScan can be stopped. The 100 ms pause that follows runs
		// on every path past the support check, including when nothing was scanning.
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && this.scanCallback != null) {
			adapter.stopLeScan(scanCallback);
			this.scanCallback = null;
		} else {
			Log.d(BluetoothBleService.class.getSimpleName(), "stopScan error");
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
