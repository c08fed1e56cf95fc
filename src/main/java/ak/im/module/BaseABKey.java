/*
 * Drives a Bluetooth Low Energy key device through the BleProtocolStack singleton. Each command
 * builds an L2Payload that starts with an access-token KeyPackage, adds one or more command
 * KeyPackages, wraps them in a typed L2Package and sends it. The acknowledgement and the reply are
 * then matched by the request number that sendL2Package returns. Query replies are parsed into the
 * abKeyConfig and bleDeviceInfo fields, which the getters read back, so getConfigParameter or
 * lookInfoAndState must succeed before those getters report device values. Firmware update is a
 * fixed sequence of exchanges: run-block, file info, per-block writes, write-end and start-update,
 * covering one half of the firmware file. The listener setters only forward to the stack, so
 * registrations live in the stack rather than in this object.
 */
package ak.im.module;

import ak.im.blue.activity.ABKeyKeyInputActivity;
import ak.im.blue.intface.AbKeyDevice;
import ak.im.blue.intface.DisconnectedCallback;
import ak.im.blue.intface.ExceptionCallback;
import ak.im.blue.intface.KeyCallback;
import ak.im.blue.intface.OnBluetoothClosedListener;
import ak.im.blue.intface.OnReceiveLogListener;
import ak.im.sdk.manager.BleProtocolStack;
import ak.im.utils.ByteConvertUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.res.AppContextHolder;

import ak.crypto.HashUtils;

import device.keyheader.KeyPackage;
import device.keyheader.L2Header;
import device.keyheader.L2Package;
import device.keyheader.L2Payload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * description : ABKey 基础类，ABKey有关的功能都在这个基础类里。
 */
public abstract class BaseABKey extends AKey implements AbKeyDevice {
    //按键相关的参数
    public static final int EXTER_RESULTS_WAIT_DATA=0; //wait data
    /**
     * Result codes for extras; nothing in this class sets or reads these values, so their meaning
     * is fixed by whoever builds or receives the intents.
     */
    public static final int EXTER_RESULTS_WAIT_ACK = 1; //ack
    public static final int EXTER_RESULTS_WAIT_CONFIG = 2;//wait for set
    public static final int EXTER_RESULTS_WAIT_LOOK = 3;//wait for look
    public static final int EXTER_RESULTS_REC_ACK = 4; //rec ack
    public static final int EXTER_RESULTS_REC_OUTTIME = 5; //rec timeout
    public static final int EXTER_RESULTS_REC_COM_NOTOK =6 ; //rec commond error
    public static final String EXTER_RESULTS_WHAT = "exter_results_what";
    /**
     * firmwareUpdate broadcasts this action with no extras whenever the device rejects a step or a
     * block cannot be written.
     */
    public static final String ACTION_CONSUMING_RESULTS = "action_consuming_results";
    /**
     * Holds the same string as ACTION_CONSUMING_RESULTS, so an extra keyed by this name and the
     * failure action compare equal as strings.
     */
    public static final String EXTER_CONSUMING_TIME = "action_consuming_results";
    public static final String ACTION_CONSUMING_ACK = "action_consuming_ack";
    public static final String ACTION_RESULTS_WHAT = "action_results_what";
    public static final String ACTION_ONKEY = "action_key";
    /**
     * Holds the same string as ACTION_ONKEY, so the action and this extra key are interchangeable
     * where compared.
     */
    public static final String ACTION_ONKEY_KEY = "action_key";

    /**
     * Key event byte values; ABKeyListener.onKey broadcasts the same intent whatever key byte it
     * is given.
     */
    public static final byte KEY_CLICK      = 0X01;//單击
    public static final byte KEY_DOUBLECLICK= 0X02;//双击
    /**
     * These three strings are the only sondef values setLightDisplayModeAndWayAndFrequency
     * accepts; any other value throws before anything is sent.
     */
    public static final String LIGHT_BLUE="light_blue";
    public static final String LIGHT_RED="light_red";
    public static final String LIGHT_GREEN="light_green";

    private static final String BLE_DEVICE_LOG_TAG  = "ble_device_log_tag";

    //参数
    public static final byte LOWBATTERYWARNINGLIMIT_DEFAULT = 0X00;
    /**
     * setKeySoundSwitch sends one of these single bytes, and parseConfigParameter treats only a
     * reported value of exactly 1 as sound on.
     */
    public static final byte KEYSOUNDSWITCH_ON = 0X01;//0：关，1：开
    public static final byte KEYSOUNDSWITCH_OFF = 0X00;//0：关，1：开
    public static final byte KEYSOUNDSWITCH_DEFAULT = KEYSOUNDSWITCH_OFF;//0：关，1：开

    public static final byte FLASHINGWAY_CONTINUOUS = 0X00;//0：常态闪烁
    public static final int SHORTSOUNDWAY_CONTINUOUS    = 0X00;//0：连续逗逗逗
    public static final int LIMIT_DEFAULT = 10;//10：10次

    /**
     * Display modes go into the high nibble of the first byte of the three-byte light setting;
     * lookForABKey uses FLASHING, giving 0x20 in that nibble.
     */
    public static final byte LIGHTDISPLAYMODE_OFTENDESTROY  = 0X00;//0:常时点灭
    public static final byte LIGHTDISPLAYMODE_NORMALLYON    = 0X01;//1:常时点亮
    public static final byte LIGHTDISPLAYMODE_FLASHING      = 0X02;//2:闪烁        
    public static final int VOICEMODE_LONG = 0x01;//1：長響
    public static final int VOICEMODE_SHORT = 0x02;//2：短響

    /**
     * Order codes; sendMcuReadWriteCommand only accepts CONNECTION (0x00) and DISCONNECT (0x21) as
     * its read/write command byte.
     */
    public static final byte TK_ORDERCODE_CONNECTION = 0X00;
    public static final byte TK_ORDERCODE_LOOKUPSN = 0X20;
    public static final byte TK_ORDERCODE_DISCONNECT = 0X21;
    public static final byte TK_ORDERCODE_WRITEDATA = 0X30;
    public static final byte TK_ORDERCODE_READDATA = 0X40;

    private static final long UPDATEBATTERYLEVEL_INTERVAL_MS = 60000L;

    private static final String TAG = "BaseABKey";

    /**
     * Stays null until parseConfigParameter parses all three parameters; the getters return
     * fallback values while it is null.
     */
    protected ABKeyConfig abKeyConfig;

    /**
     * Replaced as a whole by each successful parseInfoAndState; parseBatteryLevel appends battery
     * readings to it, and repair refetches it when it is null.
     */
    protected BleDeviceInfo bleDeviceInfo;

    /**
     * One listener per key instance; startLogCollect registers it with the stack as the log
     * receiver.
     */
    private final ABKeyListener defaultABKeyListener = new ABKeyListener();

    protected BaseABKey() {

    }

    /**
     * Only read and written through isAccessTestSucce and setAccessTestSucce in this class.
     */
    private boolean isAccessTestSucce = false;

    /**
     * @param context
     * @return
     * @throws
     * @Title: isSupportABKey
     * @Description: 判断当前设备是否支持ABKey(判断系统是否支持低功耗蓝牙功能)
     */
    public static boolean isSupportABKey(Context context) {
        // Tests the system feature flag for Bluetooth LE, so the result depends on the device
        // hardware and not on whether Bluetooth is switched on.
        if (!context.getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.w(TAG, "not supprot BluetoothBle!");
            return false;
        }
        return true;
    }

    /**
     * 计算固件文件前后两半的MD5并写入info
     *
     * @return 总是返回false
     */
    public static boolean getMD5(FirmwareInfo info) throws IOException, NoSuchAlgorithmException {
        // Nothing assigns bool after this line, so both return paths give false, and callers learn
        // about success only through the digests stored in info.
        boolean bool = false;
        File file = new File(info.getFilePath());
        if (!file.exists()) {
            throw new FileNotFoundException();
        }
        // An empty file returns before any digest is set, leaving the previous md5A and md5B
        // values in info.
        long len = file.length();
        if (len == 0) {
            return bool;
        }
        FileInputStream fis = new FileInputStream(file);
        // Half the length, rounded down: a 1001-byte file gives two 500-byte halves covering bytes
        // 0 to 999, so a trailing odd byte is not hashed.
        int fileLe = (int) (len / 2);
        byte[] head = new byte[fileLe];
        byte[] tail = new byte[fileLe];
        // Reads the head first and the tail right after it from the same stream. The tail digest
        // (md5B) thus describes the second half, which getFirmwareFileByteArrayList reads when
        // offset is 0.
        fis.read(head);
        fis.read(tail);
        fis.close();
        info.setMd5A(HashUtils.MD5HashStream(head));
        info.setMd5B(HashUtils.MD5HashStream(tail));
        return bool;
    }

    /**
     * Converts raw key values to text with the platform default charset; a null value becomes the
     * empty string.
     */
    private static String toString(byte[] bs) {
        if (bs == null) {
            return "";
        } else {
            return new String(bs);
        }
    }

    /**
     * Splits one half of the firmware file into 512-byte chunks plus a shorter final chunk.
     * firmwareUpdate sends these one chunk per write-block request.
     */
    private static ArrayList<byte[]> getFirmwareFileByteArrayList(String filePath, int offset) throws IOException {
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException();
        }
        long len = file.length();
        // Uses the same half length as getMD5 and sendFirmwareInfo, so the chunks add up to the
        // length announced to the device. A file of 0 or 1 bytes yields an empty list, which
        // firmwareUpdate treats as failure.
        len = len / 2;
        if (len == 0) {
            return list;
        }
        // Example: a 2100-byte file gives len 1050, so n is 2 full 512-byte chunks, and r below is
        // 26 for one final short chunk.
        int n = (int) (len / 512);
        RandomAccessFile rf = new RandomAccessFile(file, "r");
        // offset为0时读取文件的后一半
        if (offset == 0) {
            // Any nonzero offset skips the seek and reads the first half from position 0.
            rf.seek(len);
        }

        for (int ii = 0; ii < n; ii++) {
            byte[] dat = new byte[512];
            rf.read(dat);
            list.add(dat);
        }
        int r = (int) (len % 512);
        if (r != 0) {
            byte[] dat2 = new byte[r];
            rf.read(dat2);
            list.add(dat2);
        }
        rf.close();
        return list;
    }

    /**
     * 申请权限
     */
    public static void permissionSupport() {
        // Forwards to the stack, which owns the permission handling.
        BleProtocolStack.getInstance().permissionSupport();
    }

    /**
     * 断开按键设备的连接
     */
    public void disconnectABKey(boolean isFromUser) {
        // Only disconnects that do not come from the user are handled here; a user-initiated call
        // does nothing in this method.
        if (!isFromUser) {
            // The key, reconnection-exception and disconnect listeners are removed first, so
            // events raised while the stack tears the link down do not reach callbacks registered
            // earlier.
            BleProtocolStack.getInstance().setOnKeyListener(null);
            BleProtocolStack.getInstance().setOnReconnectionExceptionListener(null);
            BleProtocolStack.getInstance().setOnABKeyDisconnectedListener(null);
            Log.e("BluetoothBleService", " baseabkey disconnectABKey");
            BleProtocolStack.getInstance().disconnectABKey(false);
        }
    }

    @Override
    public boolean StopControl() throws NotAccessException {
        L2Payload l2Payload = new L2Payload();
        // The stack returns null when it holds no access rights for the device, and every command
        // that checks this throws NotAccessException before sending anything.
        KeyPackage access = createAccessTokenKeyPackage();
        if (access == null) throw new NotAccessException();
        l2Payload.addKeyPackage(access);
        KeyPackage keyPackage = KeyPackage.createStopControlKeyPackage();
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createControlL2Package(l2Payload.toByteArray());
        // The request number returned here is the handle that waitSendSuccess and obtainedResults
        // use to match this particular request.
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            // True only when the stop command is acknowledged; a lost connection is caught and
            // reported as false rather than thrown.
            return BleProtocolStack.getInstance().waitSendSuccess(requestNum);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean accessAuthentication() {
        // Authentication state is held by the stack, not by this object.
        return BleProtocolStack.getInstance().accessAuthentication();
    }

    /**
     * 获取蓝牙模块的访问口令
     *
     * @return
     */
    @Override
    public byte[] getAccessPassword() {
        return BleProtocolStack.getInstance().getAccessPassword();
    }

    public BleDeviceInfo getBleDeviceInfo() {
        return bleDeviceInfo;
    }

    /**
     * 查询按键设备的配置参数
     */
    @Override
    public boolean getConfigParameter() throws NotAccessException {
        // Sends a lookup-config request in a parameter-config package. After the acknowledgement,
        // the reply fetched by request number is parsed into abKeyConfig.
        L2Payload l2Payload = new L2Payload();
        KeyPackage access = createAccessTokenKeyPackage();
        if (access == null) throw new NotAccessException();
        l2Payload.addKeyPackage(access);
        l2Payload.addKeyPackage(KeyPackage.createLookupConfigKeyPackage());
        L2Package l2Package = L2Package.createParameterConfigL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            // Without an acknowledgement the reply is never fetched, and abKeyConfig keeps its
            // previous value.
            if (BleProtocolStack.getInstance().waitSendSuccess(requestNum)) {
                l2Package =
                        BleProtocolStack.getInstance().obtainedResults(requestNum);
            } else {
                Log.d(TAG, "getConfigParameter not ack");
                return false;
            }
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
        return parseConfigParameter(l2Package);
    }

    public ABKeyListener getDefaultABKeyListener() {
        return defaultABKeyListener;
    }

    /**
     * 获取按键设备名称
     *
     * @return
     * @throws
     * @Title: getDeviceDisplayName
     * @Description: 获取按键设备的显示名称
     */
    @Override
    public String getDeviceName() {
        // Returns the empty string until getConfigParameter has loaded a configuration.
        if (isConfigNull()) {
            Log.e(TAG, "getDeviceDisplayName in config is null!");
            return "";
        } else
            return abKeyConfig.getDeviceName();
    }

    /**
     * 获取是否启用按键声音操作反馈
     *
     * @throws
     * @Title: isKeySoundEnable
     * @Description:
     */
    @Override
    public boolean isKeySoundEnable() {
        // Reports false both when sound is off and when no configuration is loaded; isConfigNull
        // separates the two cases.
        if (isConfigNull()) {
            Log.e(TAG, "getLowBatteryWarningLimit in config is null!");
            return false;
        } else
            return abKeyConfig.isKeySoundSwitch();
    }

    /**
     * 获取按键设备低电量警告电量
     *
     * @return
     * @throws
     * @Title: getLowBatteryWarningLimit
     * @Description:
     */
    @Override
    public int getLowBatteryWarningLimit() {
        if (isConfigNull()) {
            Log.e(TAG, "getLowBatteryWarningLimit in config is null!");
            // Returns -1 for a missing configuration, a value the stored range of 0 to 255 cannot
            // produce.
            return -1;
        } else
            return abKeyConfig.getLowBatteryWarningLimit();
    }

    public DisconnectedCallback getOnABKeyDisconnectedListene() {
        return BleProtocolStack.getInstance().getOnABKeyDisconnectedListene();
    }

    public synchronized ExceptionCallback getOnReconnectionExceptionListener() {
        return BleProtocolStack.getInstance().getOnReconnectionExceptionListener();
    }

    public boolean isAccessTestSucce() {
        return isAccessTestSucce;
    }

    public void setAccessTestSucce(boolean accessTestSucce) {
        isAccessTestSucce = accessTestSucce;
    }

    /**
     * 是否已绑定按键设备
     *
     * @return
     * @throws
     * @Title: isBindingBeforeInit
     * @Description:
     */
    public boolean isBindingBeforeInit() {
        // Requires both a live connection to this key's MAC address and access rights in the
        // stack.
        return isConnected() && isCanAccess();
    }

    public boolean isCanAccess() {
        return BleProtocolStack.getInstance().isCanAccess();
    }

    /**
     * 是否已连接到本按键设备
     */
    public boolean isConnected() {
        // The stack is shared, so the MAC check ensures the connection belongs to this key. If the
        // stack last connected to another address, this returns false even while that link is up;
        // getMacAddress must not return null.
        return getMacAddress().equals(BleProtocolStack.getInstance().getLastConnectionMacAddress()) &&
                BleProtocolStack.getInstance().isConnected();
    }

    public boolean isConnecting() {
        return getMacAddress().equals(BleProtocolStack.getInstance().getLastConnectionMacAddress()) &&
                BleProtocolStack.getInstance().isConnecting();
    }

    public boolean isReconnectioning() {
        return BleProtocolStack.getInstance().isReconnectioning();
    }

    /**
     * 设备信息为空时重新查询设备信息与状态
     */
    public void repair() {
        // Acts only when no device info has been loaded. The lookInfoAndState result is ignored,
        // and NotAccessException is only logged as one line through its overridden
        // printStackTrace.
        if (bleDeviceInfo == null) {
            try {
                lookInfoAndState();
            } catch (NotAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 让按键设备的灯闪烁并鸣响，便于查找
     *
     * @throws
     * @Title: lookForABKey
     * @Description: 查找按键设备
     */
    public boolean lookForABKey() throws Exception {
        // Attempts to load device info first, but the locate command is sent whether or not that
        // load succeeds.
        repair();
        L2Payload l2Payload = new L2Payload();
        KeyPackage access = createAccessTokenKeyPackage();
        if (access == null) throw new NotAccessException();
        l2Payload.addKeyPackage(access);
        // The control package is followed by the blue, red and green light settings and the buzzer
        // setting, all in one payload and one request.
        KeyPackage keyPackage = KeyPackage.createSameTimeControlKeyPackage();
        l2Payload.addKeyPackage(keyPackage);
        byte[] light = new byte[3];
        // Flashing mode 2 shifted into the high nibble gives 0x20.
        byte mtemp = (byte) ((LIGHTDISPLAYMODE_FLASHING << 4) & 0XF0);
        light[0] |= mtemp;
        byte ttemp = (byte) (0X03 & 0X0F);
        // Adding work way 3 in the low nibble makes the first byte 0x23.
        light[0] |= ttemp;
        // The frequency and duration bytes are both set to 1, giving the three-byte setting {0x23,
        // 0x01, 0x01} for every light.
        light[1] |= 0X01;
        light[2] |= 0X01;
        KeyPackage l_keyPackage = KeyPackage.createBlueLightDisplayModeKeyPackage(light);
        l2Payload.addKeyPackage(l_keyPackage);

        l_keyPackage = KeyPackage.createRedLightDisplayModeKeyPackage(light);
        l2Payload.addKeyPackage(l_keyPackage);

        l_keyPackage = KeyPackage.createGreenLightDisplayModeKeyPackage(light);
        l2Payload.addKeyPackage(l_keyPackage);
        // OR-ing the same 0x20 again leaves the first byte at 0x23, so the buzzer receives the
        // same three bytes as the lights.
        light[0] |= mtemp;
        KeyPackage v_keyPackage = KeyPackage.createBuzzerWorkModeKeyPackage(light);
        l2Payload.addKeyPackage(v_keyPackage);
        L2Package l2Package = L2Package.createControlL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        // This method declares Exception, so a ConnectionDisconnectedException from the wait
        // reaches the caller instead of being turned into false.
        return BleProtocolStack.getInstance().waitSendSuccess(requestNum);
    }

    /**
     * Requests only the battery level in a device-info package. The reply is handled by
     * parseBatteryLevel, which appends the reading to already-loaded device info.
     */
    public boolean lookBatteryLevel() throws NotAccessException {
        L2Payload l2Payload = new L2Payload();
        l2Payload.addKeyPackage(createAccessTokenKeyPackage());
        l2Payload.addKeyPackage(KeyPackage.createBatteryLevelKeyPackage());
        L2Package l2Package = L2Package.createDeviceInfoL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            if (BleProtocolStack.getInstance().waitSendSuccess(requestNum)) {
                l2Package =
                        BleProtocolStack.getInstance().obtainedResults(requestNum);
            } else {
                Log.d(TAG, "lookBatteryLevel not acks!");
                return false;
            }
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
        return parseBatteryLevel(l2Package);
    }

    /**
     * Requests the full device information and state. On a valid reply, parseInfoAndState replaces
     * bleDeviceInfo with a new object.
     */
    public boolean lookInfoAndState() throws NotAccessException {
        L2Payload l2Payload = new L2Payload();
        l2Payload.addKeyPackage(createAccessTokenKeyPackage());
        l2Payload.addKeyPackage(KeyPackage.createLookInfoAndStateKeyPackage());
        L2Package l2Package = L2Package.createDeviceInfoL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            if (BleProtocolStack.getInstance().waitSendSuccess(requestNum)) {
                l2Package =
                        BleProtocolStack.getInstance().obtainedResults(requestNum);
            } else {
                Log.d(TAG, "lookInfoAndState not acks!");
                return false;
            }
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
        return parseInfoAndState(l2Package);
    }

    public boolean setBleName(String name) throws NotAccessException {
        // Encodes the name with the platform default charset. No length limit is enforced here,
        // unlike setDivceName.
        byte[] nam = name.getBytes();
        L2Payload l2Payload = new L2Payload();
        KeyPackage access = createAccessTokenKeyPackage();
        if (access == null) throw new NotAccessException();
        l2Payload.addKeyPackage(access);
        KeyPackage keyPackage = KeyPackage.createBleNameConfigKeyPackage(nam);
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createParameterConfigL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            return BleProtocolStack.getInstance().waitSendSuccess(requestNum);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 檢測MCU提供主動查詢是否有效管理的API函數。
     *
     * @return
     * @throws
     * @Title: notifyMcu
     * @Description: 檢測MCU提供主動查詢是否有效
     */
    public boolean notifyMcu() {
        // The result is whatever the stack's ping reports; no package is built here.
        return BleProtocolStack.getInstance().ping();
    }


    public boolean setEnterprisePassword(byte[] password) throws NotAccessException {
        // Exactly 32 bytes are required; any other length returns false without sending. A
        // factory-set package carries the value.
        if (password.length != 32) return false;
        L2Payload l2Payload = new L2Payload();
        l2Payload.addKeyPackage(createAccessTokenKeyPackage());
        KeyPackage keyPackage = KeyPackage.createEnterprisePasswordKeyPackage(password);
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createFactorySetL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            return BleProtocolStack.getInstance().waitSendSuccess(requestNum);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 設置ABKey引用名稱
     *
     * @param displayName
     * @return
     * @throws
     * @Title: setDivceName
     * @Description: 設置ABKey引用名稱
     */
    @Override
    public boolean setDivceName(String displayName) throws Exception {
        // The name is counted in encoded bytes with the default charset, so it must be 1 to 8
        // bytes. Example: "ABCDEFGHI" is 9 bytes and throws; multi-byte characters use up the
        // limit faster.
        byte[] nam = displayName.getBytes();
        if (nam == null || nam.length > 8 || nam.length == 0) {
            Log.e(TAG, "setDivceName  the name is error!");
            throw new Exception("name error");
        }
        L2Payload l2Payload = new L2Payload();
        KeyPackage access = createAccessTokenKeyPackage();
        if (access == null) throw new NotAccessException();
        l2Payload.addKeyPackage(access);
        KeyPackage keyPackage = KeyPackage.createDeviceNameConfigKeyPackage(nam);
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createParameterConfigL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        // No catch here: a lost connection propagates through the declared Exception.
        return BleProtocolStack.getInstance().waitSendSuccess(requestNum);
    }

    /**
     * 設置ABKey是否啟用按鍵聲音操作反饋
     *
     * @param isKeySoundEnable
     * @return
     * @throws
     * @Title: setKeySoundSwitch
     * @Description: 設置ABKey是否啟用按鍵聲音操作反饋
     */
    @Override
    public boolean setKeySoundSwitch(boolean isKeySoundEnable) throws NotAccessException {
        L2Payload l2Payload = new L2Payload();
        KeyPackage access = createAccessTokenKeyPackage();
        if (access == null) throw new NotAccessException();
        l2Payload.addKeyPackage(access);
        // A single byte, 1 or 0, chosen from the boolean.
        KeyPackage keyPackage = KeyPackage.createKeySoundSwitchKeyPackage(new byte[]{isKeySoundEnable ?
                KEYSOUNDSWITCH_ON : KEYSOUNDSWITCH_OFF});
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createParameterConfigL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            return BleProtocolStack.getInstance().waitSendSuccess(requestNum);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 指定燈色的點亮模式、工作方式、頻率及持續時間設置
     *
     * @param sondef 燈色 LIGHT_BLUE、LIGHT_RED、LIGHT_GREEN
     * @return
     * @throws
     * @Title: setLightDisplayModeAndWayAndFrequency
     * @Description: 設置指定燈色(紅、藍、綠)點亮模式、工作方式、頻率及持續時間
     */
    @Override
    public boolean setLightDisplayModeAndWayAndFrequency(String sondef, int existingModel,
                                                         int workWay, int frequency, int durationForFrequency) throws Exception {
        L2Payload l2Payload = new L2Payload();
        KeyPackage access = createAccessTokenKeyPackage();
        if (access == null) throw new NotAccessException();
        l2Payload.addKeyPackage(access);
        byte[] light = new byte[3];
        // Packing example: existingModel 2, workWay 3, frequency 10, duration 5 give {0x23, 0x0A,
        // 0x05}. Only the low four bits of each nibble value survive, so workWay 19 is sent as 3,
        // and existingModel 16 becomes 0.
        byte mtemp = (byte) ((existingModel << 4) & 0XF0);
        light[0] |= mtemp;
        byte ttemp = (byte) (workWay & 0X0F);
        light[0] |= ttemp;
        byte stemp = (byte) (frequency & 0XFF);
        light[1] |= stemp;
        stemp = (byte) (durationForFrequency & 0XFF);
        light[2] |= stemp;
        KeyPackage keyPackage = null;
        // The colour string selects which light package carries the setting; the byte layout is
        // the same for all three colours.
        if (LIGHT_BLUE.equals(sondef)) {
            keyPackage = KeyPackage.createBlueLightDisplayModeKeyPackage(light);
        } else if (LIGHT_RED.equals(sondef)) {
            keyPackage = KeyPackage.createRedLightDisplayModeKeyPackage(light);
        } else if (LIGHT_GREEN.equals(sondef)) {
            keyPackage = KeyPackage.createGreenLightDisplayModeKeyPackage(light);
        } else {
            Log.e(TAG, "setLightDisplayModeAndWayAndFrequency   the light parameter  error！");
            throw new Exception("light error！");
        }
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createControlL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        return BleProtocolStack.getInstance().waitSendSuccess(requestNum);
    }

    /**
     * 設置ABKey 低電量告警電量
     *
     * @param warningLimit
     * @return
     * @throws Exception
     * @Title: setLowBatteryWarningLimit
     * @Description: 設置ABKey 低電量告警電量
     */
    @Override
    public boolean setLowBatteryWarningLimit(int warningLimit) throws Exception {
        // Accepts 0 to 100 inclusive and sends the value as one byte; 101 or -1 throw before any
        // packet is built.
        if (100 < warningLimit || warningLimit < 0) {
            Log.e(TAG, "setLowBatteryWarningLimit the limit is error!");
            throw new Exception("limit error!");
        }
        L2Payload l2Payload = new L2Payload();
        KeyPackage access = createAccessTokenKeyPackage();
        if (access == null) throw new NotAccessException();
        l2Payload.addKeyPackage(access);
        KeyPackage keyPackage =
                KeyPackage.createLowBatteryWarningLimitKeyPackage(new byte[]{
                        (byte) (warningLimit & 0XFF)});
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createParameterConfigL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        return BleProtocolStack.getInstance().waitSendSuccess(requestNum);
    }

    public boolean setMachineSN(String sn) throws NotAccessException {
        byte[] msn = null;
        // A null serial becomes an empty array and fails the length check below, so null returns
        // false without sending.
        if (sn == null)
            msn = new byte[0];
        else msn = sn.getBytes();
        // The serial must encode to exactly 12 bytes in the default charset, for example
        // "ABC123456789". It is sent in a factory-set package.
        if (msn.length != 12) {
            return false;
        }
        L2Payload l2Payload = new L2Payload();
        l2Payload.addKeyPackage(createAccessTokenKeyPackage());
        KeyPackage keyPackage = KeyPackage.createSNSetKeyPackage(msn);
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createFactorySetL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            return BleProtocolStack.getInstance().waitSendSuccess(requestNum);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 設置延時時間
     *
     * @param delay
     * @return
     */
    public boolean setTimeDelay(byte delay) throws NotAccessException {
        L2Payload l2Payload = new L2Payload();
        KeyPackage access = createAccessTokenKeyPackage();
        if (access == null) throw new NotAccessException();
        l2Payload.addKeyPackage(access);
        // The delay byte is sent as given, with no range check.
        KeyPackage keyPackage = KeyPackage.createTimeDelayKeyPackage(new byte[]{delay});
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createParameterConfigL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            return BleProtocolStack.getInstance().waitSendSuccess(requestNum);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 指定聲音模式、短聲工作方式、頻率及持續時間設置
     *
     * @return
     * @throws
     * @Title: setVoiceModeAndShortSoundWayAndFrequency
     * @Description:
     */
    @Override
    public boolean setVoiceModeAndShortSoundWayAndFrequency(int mode, int way, int frequency, int isskip) throws NotAccessException {
        L2Payload l2Payload = new L2Payload();
        KeyPackage access = createAccessTokenKeyPackage();
        if (access == null) throw new NotAccessException();
        l2Payload.addKeyPackage(access);
        byte[] light = new byte[3];
        // Uses the same three-byte layout as the light settings: mode in the high nibble and way
        // in the low nibble of byte 0, frequency in byte 1, and isskip in byte 2.
        byte mtemp = (byte) ((mode << 4) & 0XF0);
        light[0] |= mtemp;
        byte ttemp = (byte) (way & 0X0F);
        light[0] |= ttemp;
        byte stemp = (byte) (frequency & 0XFF);
        light[1] |= stemp;
        stemp = (byte) (isskip & 0XFF);
        light[2] |= stemp;
        KeyPackage keyPackage = KeyPackage.createBuzzerWorkModeKeyPackage(light);
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createControlL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            return BleProtocolStack.getInstance().waitSendSuccess(requestNum);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 启动日志获取
     *
     * @param isEnabled        Log启用位
     * @param logMode          Log模式位
     * @param logCategoryCount Log类型简单统计
     * @param logSwitch        Log开关
     * @throws NotAccessException
     */
    @Override
    public boolean startLogCollect(int isEnabled, int logMode, int logCategoryCount, int logSwitch) throws NotAccessException {
        L2Payload l2Payload = new L2Payload();
        KeyPackage access = createAccessTokenKeyPackage();
        if (access == null) throw new NotAccessException();
        l2Payload.addKeyPackage(access);
        byte[] logm = new byte[2];
        // Bit layout of the first byte: bit 7 enables logging, bit 6 is the mode, and bits 0 to 3
        // carry the category count; bits 4 and 5 stay 0. Example: 1, 1, 5 gives 0xC5. Only the
        // lowest bit of isEnabled and logMode counts, so isEnabled 2 sends 0.
        byte log1 = (byte) ((isEnabled << 7) & 0X80);
        logm[0] |= log1;//Log是否启用
        byte log2 = (byte) ((logMode << 6) & 0X40);
        logm[0] |= log2;//Log模式
        byte log3 = (byte) (logCategoryCount & 0X0F);
        logm[0] |= log3;//Log类型简单统计
        byte log4 = (byte) (logSwitch & 0XFF);
        logm[1] |= log4;//Log开关
        KeyPackage keyPackage = KeyPackage.createStartLogCollectKeyPackage(logm);
        l2Payload.addKeyPackage(keyPackage);
        // Start and stop of log collection both travel in a maintenance-or-test package.
        L2Package l2Package = L2Package.createMaintenanceOrTestL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        boolean waitSendSuccess;
        try {
            waitSendSuccess = BleProtocolStack.getInstance().waitSendSuccess(requestNum);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
        if (!waitSendSuccess) {
            Log.d(TAG, "getConfigParameter not ack");
        }
        // The default log listener is registered whenever the exchange ends without a disconnect,
        // even if no acknowledgement arrived.
        setOnReceiveLogListener(getDefaultABKeyListener());
        return waitSendSuccess;
    }

    /**
     * 停用日志获取
     *
     * @throws NotAccessException
     */
    @Override
    public boolean stopLogCollect() throws NotAccessException {
        L2Payload l2Payload = new L2Payload();
        KeyPackage access = createAccessTokenKeyPackage();
        if (access == null) throw new NotAccessException();
        l2Payload.addKeyPackage(access);
        KeyPackage keyPackage = KeyPackage.createStopLogCollectKeyPackage();
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createMaintenanceOrTestL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        boolean waitSendSuccess;
        try {
            waitSendSuccess = BleProtocolStack.getInstance().waitSendSuccess(requestNum);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
        // The log listener is cleared whenever the exchange ends without a disconnect, whether or
        // not the stop was acknowledged.
        setOnReceiveLogListener(null);
        return waitSendSuccess;
    }

    @Override
    public boolean firmwareUpdate(FirmwareInfo info) throws NotAccessException {
        // Step 1: the run-block request. Its reply, fetched below by request number, tells which
        // half of the firmware file to send.
        byte[] requestNum = sendRunBlock();
        if (requestNum == null) {
            Log.w(TAG, "sendRunBlock error!");
            return false;
        }
        L2Package l2PayloadRunBlockEnd = null;
        try {
            l2PayloadRunBlockEnd = BleProtocolStack.getInstance().obtainedResults(requestNum);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
        // The offset comes from the first value byte of the reply. A 0 selects the second half. A
        // value byte of 0xFF reads as -1 and is treated like a missing reply.
        int offset = parseRunBlockEnd(l2PayloadRunBlockEnd);
        if (offset == -1) {
            // Failure is broadcast only when the device answers badly; a missing request number or
            // a disconnect returns false without a broadcast.
            Intent intent = new Intent(ACTION_CONSUMING_RESULTS);
            AppContextHolder.get().sendBroadcast(intent);
            return false;
        }
        try {
            // Step 2: announces the half length, the digest of the chosen half and the version.
            // The device's reply to this is checked by parseInfoAck.
            requestNum = sendFirmwareInfo(info, offset);
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        if (requestNum == null) {
            return false;
        }
        L2Package l2PackageInfo = null;
        try {
            l2PackageInfo = BleProtocolStack.getInstance().obtainedResults(requestNum);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
        if (!parseInfoAck(l2PackageInfo)) {
            Intent intent = new Intent(ACTION_CONSUMING_RESULTS);
            AppContextHolder.get().sendBroadcast(intent);
            return false;
        }
        try {
            // Step 3: the chosen half, cut into the 512-byte chunks that the announced length
            // describes.
            ArrayList<byte[]> list = getFirmwareFileByteArrayList(info.getFilePath(), offset);
            if (list.isEmpty()) {
                Log.w(TAG, "file len is 0");
                return false;
            }
            for (byte[] bs : list) {
                boolean succ = false;
                // 每个数据块最多发送两次
                for (int ii = 1; ii <= 2; ii++) {
                    // A null request number (no acknowledgement or a lost connection) and a
                    // nonzero block result both fall through to the second attempt with the same
                    // chunk.
                    if ((requestNum = sendWriteFileBlock(bs)) != null) {
                        if (parseWriteFileBlockEnd(BleProtocolStack.getInstance().obtainedResults(requestNum))) {
                            succ = true;
                            break;
                        }
                    }
                }
                // A chunk that fails both attempts ends the update after a failure broadcast.
                // Chunks already written are not rolled back.
                if (!succ) {
                    Intent intent = new Intent(ACTION_CONSUMING_RESULTS);
                    AppContextHolder.get().sendBroadcast(intent);
                    Log.w(TAG, "parse WriteFileBlockEnd error!");
                    return false;
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
            return false;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
        L2Package l2PackageEnd = null;
        try {
            // Step 4: fetches the next result without a request number, since the write-end report
            // answers no single request.
            l2PackageEnd = BleProtocolStack.getInstance().obtainedResults();
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
        if (!parseWriteEnd(l2PackageEnd)) {
            Log.w(TAG, "parse WriteEnd the package error!");
            return false;
        }
        // Step 5: with the flags used here, the start-update byte is 0x11. Only the
        // acknowledgement matters for success.
        if (!sendStartUpdate(true, false)) {
            Log.w(TAG, "no rec StartUpdate the ack");
            return false;
        }
        Log.i(TAG, "firmwareUpdate succ");
        return true;
    }

    @Override
    public List<ResetLog> queryResetLog() throws NotAccessException {
        // Every failure path returns this list, possibly empty, never null.
        List<ResetLog> list = new ArrayList<ResetLog>();
        L2Payload l2Payload = new L2Payload();
        KeyPackage access = createAccessTokenKeyPackage();
        if (access == null) throw new NotAccessException();
        l2Payload.addKeyPackage(access);
        KeyPackage keyPackage = KeyPackage.createQueryResetLogKeyPackage();
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createResetLogL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        L2Package l2PackageResults = null;
        try {
            // A disconnect is caught and only logged, so it reaches the null check below and
            // produces an empty list.
            if (BleProtocolStack.getInstance().waitSendSuccess(requestNum)) {
                l2PackageResults =
                        BleProtocolStack.getInstance().obtainedResults();
            } else {
                return list;
            }
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
        }
        if (l2PackageResults == null)
            return list;
        int logMount = 0;
        int index = 0;
        byte[] data = null;
        // A reply with any other header leaves logMount at 0, which yields an empty list.
        if (L2Header.isResetLogL2Header(l2PackageResults.getHeader())) {
            L2Payload l2Payloa =
                    L2Payload.parseL2Payload(l2PackageResults.getPayload());
            KeyPackage logPack =
                    l2Payloa.getKeyPackage((byte) 32);
            if (KeyPackage.isKeyPackageValueNull(logPack)) return list;
            data = logPack.getKeyValue();
            if (data == null || data.length == 0) return list;
            // The first byte is the record count as a signed byte, so counts of 128 or more read
            // as negative and return an empty list.
            logMount = data[index++];
        }
        if (logMount <= 0) return list;
        // 每条记录: 1字节id + 8字节状态
        for (int ii = 0; ii < logMount; ii++) {
            // Stops at the first incomplete record. Example: 19 value bytes hold a count byte plus
            // two 9-byte records; a count of 3 would need index 19 + 9 = 28 > 19, so only two
            // records are returned.
            if (index + 1 + 8 > data.length) {
                Log.w(TAG, "queryResetLog data length is less than log mount");
                break;
            }
            ResetLog log = new ResetLog();
            log.setId(data[index++]);
            byte[] st = new byte[8];
            System.arraycopy(data, index, st, 0, 8);
            index = index + 8;
            // The eight state bytes are stored as a hex string; the id byte is kept as a signed
            // byte value.
            log.setState(StringUtils.getHexString(st));
            list.add(log);
        }
        return list;
    }

    @Override
    public boolean sendPassthroughATInstruction(String instruction) {
        L2Payload l2Payload = new L2Payload();
        // This is the only command here without an access-token package. The instruction is
        // encoded with the default charset.
        l2Payload.addKeyPackage(KeyPackage.createPassthroughATInstructionKeyPackage(instruction.getBytes()));
        L2Package l2Package = L2Package.createAtPassthroughL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            return BleProtocolStack.getInstance().waitSendSuccess(requestNum);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public ResponseFrame sendPassthroughCommand(byte[] cds, byte commandNum) throws NotAccessException, ConnectionDisconnectedException {
        L2Payload l2Payload = new L2Payload();
        l2Payload.addKeyPackage(createAccessTokenKeyPackage());
        // The command number is prefixed to the payload bytes. Example: commandNum 5 with cds
        // {0xAA, 0xBB} sends {0x05, 0xAA, 0xBB}.
        byte[] data = new byte[(1 + cds.length)];
        data[0] = commandNum;
        System.arraycopy(cds, 0, data, 1, cds.length);
        l2Payload.addKeyPackage(KeyPackage.createPassthroughCommandFrameKeyPackage(data));
        L2Package l2Package = L2Package.createPassthroughL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        long sentPassthroughCommandCurrentTime = System.currentTimeMillis();

        // A disconnect is not caught here and propagates to the caller as the declared
        // ConnectionDisconnectedException.
        if (BleProtocolStack.getInstance().waitSendSuccess(requestNum)) {
            L2Package resulPackage =
                    BleProtocolStack.getInstance().obtainedResults(requestNum);
            if (resulPackage == null) {
                Log.d(TAG, "sendPassthroughCommand L2Header is error! results is null ");
                return null;
            }
            if (!L2Header.isPassthroughL2Header(resulPackage.getHeader())) {
                Log.d(TAG, "sendPassthqroughCommand L2Header is error! ");
                return null;
            }
            L2Payload repay =
                    L2Payload.parseL2Payload(resulPackage.getPayload());
            // The response frame travels in the reply key package tagged 32; a missing or empty
            // value gives null.
            KeyPackage keyPackage = repay.getKeyPackage((byte) 32);

            if (KeyPackage.isKeyPackageValueNull(keyPackage)) return null;
            return ResponseFrame.parseResponseFrame(keyPackage.getKeyValue());
        } else {
            Log.d(TAG, "sendPassthroughCommand not ack ");
        }
        return null;
    }

    @Override
    public ResponseFrame sendMcuReadWriteCommand(
            byte readWriteCommand, byte dataLength, byte[] data, byte[] crcData) throws
            NotAccessException, ConnectionDisconnectedException {
        // Only order codes 0x00 and 0x21 pass. Because dataLength is a signed byte, both 0 and
        // values from 128 to 255 (read as negative) are rejected.
        if ((TK_ORDERCODE_CONNECTION != readWriteCommand && TK_ORDERCODE_DISCONNECT != readWriteCommand)
                || dataLength < 1) {
            Log.d(TAG, "sendcreateMcuReadWriteCommand reqCode error!");
            return null;
        }
        L2Payload l2Payload = new L2Payload();
        l2Payload.addKeyPackage(createAccessTokenKeyPackage());
        // Frame layout: command byte, dataLength byte, then data, then CRC at the end. Example: 3
        // data bytes and 2 CRC bytes give 7 bytes, with the CRC copied to indexes 5 and 6.
        int dataLen =
                2;
        dataLen = data == null ? dataLen : dataLen + data.length;
        dataLen = crcData == null ? dataLen : dataLen + crcData.length;
        byte[] datas = new byte[dataLen];
        datas[0] = readWriteCommand;
        // dataLength is written as given and is not compared with data.length.
        datas[1] = dataLength;
        if (data != null && data.length != 0)
            System.arraycopy(data, 0, datas, 2, data.length);
        if (crcData != null && crcData.length != 0)
            System.arraycopy(crcData, 0, datas, dataLen - crcData.length, crcData.length);
        l2Payload.addKeyPackage(
                KeyPackage.createReadWriteMcuRequestKeyPackage(datas));
        L2Package l2Package = L2Package.createMcuReadWriteL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        // A lost connection propagates from both the wait and the result fetch; no acknowledgement
        // returns null.
        if (BleProtocolStack.getInstance().waitSendSuccess(requestNum)) {
            l2Package =
                    BleProtocolStack.getInstance().obtainedResults(requestNum);
        } else {
            Log.d(TAG, "sendcreateMcuReadWriteCommand  not ack");
            return null;
        }
        if (l2Package == null) {
            Log.d(TAG, "sendcreateMcuReadWriteCommand not results!");
            return null;
        }
        // The reply's key package tagged 32 becomes the ResponseFrame; if that tag is absent, the
        // result is null.
        return parseWriteDataToMcuResults(l2Package);
    }

    public void setOnABKeyDisconnectedListener(DisconnectedCallback onABKeyDisconnectedListener) {
        Log.e(TAG, "setOnABKeyDisconnectedListener");
        // The listener is stored in the stack, so it is the one the stack calls regardless of
        // which key instance set it.
        BleProtocolStack.getInstance().setOnABKeyDisconnectedListener(onABKeyDisconnectedListener);
    }

    public void setOnKeyListener(KeyCallback onKeyListener) {
        // Key events are delivered by the stack to whatever listener is stored there;
        // disconnectABKey clears it for non-user disconnects.
        BleProtocolStack.getInstance().setOnKeyListener(onKeyListener);
    }

    public void setOnReceiveLogListener(OnReceiveLogListener onReceiveLogListener) {
        BleProtocolStack.getInstance().setOnReceiveLogListener(onReceiveLogListener);
    }

    public void setOnReconnectionExceptionListener(ExceptionCallback onReconnectionExceptionListener) {
        BleProtocolStack.getInstance().setOnReconnectionExceptionListener(onReconnectionExceptionListener);

    }

    protected abstract boolean initSN() throws ConnectionDisconnectedException;

    /**
     * 開啟藍牙設備的連接
     *
     * @return
     * @throws
     * @Title: openConnection
     * @Description: 開啟藍牙設備的連接
     */
    public boolean openConnection() {
        // Connects by this key's MAC address. The stack records it as the last connection address,
        // which isConnected and isConnecting compare against.
        return BleProtocolStack.getInstance().openConnection(getMacAddress());
    }

    protected abstract boolean isSNEmpty();

    protected abstract String getMacAddress();

    private boolean isConfigNull() {
        // Guards the configuration getters until parseConfigParameter has assigned a
        // configuration.
        return abKeyConfig == null;
    }

    private KeyPackage createAccessTokenKeyPackage() throws NotAccessException {
        // The access token is held by the stack. Callers treat a null result as having no access
        // and throw NotAccessException.
        return BleProtocolStack.getInstance().createAccessTokenKeyPackage();
    }

    /**
     * Returns the key package tagged 17 converted to a short by ByteConvertUtils, or -1 when the
     * package or its key is missing.
     */
    private int parseCheckFirmwareFile(L2Package l2PackageCheckFile) {
        if (l2PackageCheckFile == null) {
            return -1;
        }
        L2Payload l2Payloa =
                L2Payload.parseL2Payload(l2PackageCheckFile.getPayload());
        KeyPackage keyPackage = l2Payloa.getKeyPackage((byte) 17);
        if (keyPackage == null) {
            return -1;
        } else {
            return ByteConvertUtils.ByteArrayToshort(keyPackage.getKeyValue());
        }
    }

    /**
     * Parses the reply into a new configuration and assigns it to abKeyConfig only after the name
     * (tag 32), low-battery limit (tag 33) and sound switch (tag 34) have all been read.
     */
    private boolean parseConfigParameter(L2Package l2Package) {
        if (l2Package == null || !L2Header.isParameterConfigL2Header(l2Package
                .getHeader())) {
            Log.e(TAG, "parseConfigParameter L2Header is error! ");
            return false;
        }
        ABKeyConfig abkeyConfig = new ABKeyConfig();
        L2Payload l2Payloa =
                L2Payload.parseL2Payload(l2Package.getPayload());
        KeyPackage keyPackage =
                l2Payloa.getKeyPackage((byte) 32);
        // Any missing tag returns false and leaves the previously loaded abKeyConfig unchanged.
        if (keyPackage == null) return false;
        abkeyConfig.setDeviceName(new String(keyPackage.getKeyValue()));
        keyPackage =
                l2Payloa.getKeyPackage((byte) 33);
        if (keyPackage == null) return false;
        // Masking with 0xFF reads the limit as unsigned, so a byte 0xC8 gives 200 rather than -56.
        abkeyConfig
                .setLowBatteryWarningLimit((keyPackage.getKeyValue()[0]) & 0XFF);
        keyPackage =
                l2Payloa.getKeyPackage((byte) 34);
        if (keyPackage == null) return false;
        abkeyConfig.setKeySoundSwitch(1 == keyPackage.getKeyValue()[0]);
        this.abKeyConfig = abkeyConfig;
        return true;
    }

    /**
     * Checks the device's answer to the firmware info: key package 48 must be present, and a first
     * value byte of 0 means accepted.
     */
    private boolean parseInfoAck(L2Package l2PackageInfo) {
        if (l2PackageInfo == null) {
            Log.e(TAG, "WriteFileBlockEnd l2packge is null!");
            return false;
        }
        L2Payload l2Payload =
                L2Payload.parseL2Payload(l2PackageInfo.getPayload());
        KeyPackage keyPackage =
                l2Payload.getKeyPackage((byte) 48);
        if (keyPackage == null) {
            Log.w(TAG, "parseWriteFileBlockEnd keyPackage is null!");
            return false;
        }
        return keyPackage.getKeyValue()[0] == 0 ? true : false;
    }

    private boolean parseInfoAndState(L2Package l2Package) {
        // Unlike parseConfigParameter, every field here is optional: a missing tag is only logged,
        // and the new info object is still stored.
        if (l2Package == null || !L2Header.isDeviceInfoL2Header(l2Package
                .getHeader())) {
            Log.e(TAG, "parseInfoAndState L2Header is error! ");
            return false;
        }
        BleDeviceInfo abkeyDeviceInfo = new BleDeviceInfo();
        L2Payload l2Payloa =
                L2Payload.parseL2Payload(l2Package.getPayload());
        KeyPackage keyPackage =
                l2Payloa.getKeyPackage((byte) 16);
        if (keyPackage != null) {
            abkeyDeviceInfo.setManufacturerName(toString(keyPackage.getKeyValue()));
        } else {
            Log.d(TAG, "parseInfoAndState ManufacturerName is null");
        }
        keyPackage =
                l2Payloa.getKeyPackage((byte) 32);
        if (keyPackage != null) {
            abkeyDeviceInfo.setModelNumber(toString(keyPackage.getKeyValue()));
        } else {
            Log.d(TAG, "parseInfoAndState ModelNumber is null");
        }
        keyPackage =
                l2Payloa.getKeyPackage((byte) 33);
        if (keyPackage != null) {
            byte[] abyte = keyPackage.getKeyValue();
            abkeyDeviceInfo.setSerialNumber(toString(abyte));
            // The serial keeps all the bytes, while capacity is taken from the second byte alone,
            // so this value must have at least two bytes.
            abkeyDeviceInfo.setCapacity(toString(new byte[]{abyte[1]}));
        } else {
            Log.d(TAG, "parseInfoAndState SerialNumber is null");
        }
        keyPackage =
                l2Payloa.getKeyPackage((byte) 34);
        if (keyPackage != null) {
            abkeyDeviceInfo.setHardwareRevision(toString(keyPackage.getKeyValue()));
        } else {
            Log.d(TAG, "parseInfoAndState HardwareRevision is null");
        }
        keyPackage =
                l2Payloa.getKeyPackage((byte) 48);
        if (keyPackage != null) {
            abkeyDeviceInfo.setFirmwareRevision(toString((keyPackage.getKeyValue())));
        } else {
            Log.d(TAG, "parseInfoAndState FirmwareRevision is null");
        }

        keyPackage =
                l2Payloa.getKeyPackage((byte) 49);
        if (keyPackage != null) {
            abkeyDeviceInfo.setSoftwareRevision(toString((keyPackage.getKeyValue())));
        } else {
            Log.d(TAG, "parseInfoAndState SoftwareRevision is null");
        }

        keyPackage =
                l2Payloa.getKeyPackage((byte) 50);
        if (keyPackage != null) {
            byte[] abyte = keyPackage.getKeyValue();
            // Combines the two bytes as a signed high byte times 256 plus an unsigned low byte.
            // Example: {0x01, 0x64} gives 356, and {0xFF, 0x64} gives -156. Values of any other
            // length are skipped.
            if (abyte != null && abyte.length == 2) {
                short addValue = 0;
                addValue |= abyte[0];
                addValue = (short) (addValue << 8);
                short level = (short) (abyte[1] & 0xFF);
                addValue |= level;
                abkeyDeviceInfo.addBatteryLevel(addValue);
            }
        } else {
            Log.d(TAG, "parseInfoAndState BatteryLevel is null");
        }

        keyPackage =
                l2Payloa.getKeyPackage((byte) 66);
        if (keyPackage != null) {
            abkeyDeviceInfo.setSystemId(toString(keyPackage.getKeyValue()));
        } else {
            Log.d(TAG, "parseInfoAndState SystemId is null");
        }

        keyPackage =
                l2Payloa.getKeyPackage((byte) 80);
        if (keyPackage != null) {
            // Reign is true when the first value byte is 0, and false for any other value.
            abkeyDeviceInfo.setReign(keyPackage.getKeyValue()[0] == 0 ? true : false);
        } else {
            Log.d(TAG, "parseInfoAndState Reign is null");
        }
        // Replaces the field even when every tag was missing, so earlier readings, including
        // accumulated battery levels, are discarded.
        this.bleDeviceInfo = abkeyDeviceInfo;
        return true;
    }


    /**
     * Reads the file offset for firmwareUpdate from the key package tagged 50, or -1 when the
     * reply or the package is missing.
     */
    private int parseRunBlockEnd(L2Package l2PackageRunBlockEnd) {
        if (l2PackageRunBlockEnd == null) {
            Log.e(TAG, "WriteFileBlockEnd l2packge is null!");
            return -1;
        }
        L2Payload l2Payload =
                L2Payload.parseL2Payload(l2PackageRunBlockEnd.getPayload());
        KeyPackage keyPackage =
                l2Payload.getKeyPackage((byte) 50);
        if (keyPackage == null) {
            Log.w(TAG, "parseWriteFileBlockEnd keyPackage is null!");
            return -1;
        }
        // The byte is widened with its sign, so 0x05 gives 5 and 0xFF gives -1, the same as the
        // failure value.
        return keyPackage.getKeyValue()[0];
    }

    /**
     * Accepts the write-end report only when key package 16 is present and its first value byte is
     * 0.
     */
    private boolean parseWriteEnd(L2Package l2Package) {
        if (l2Package == null) {
            Log.e(TAG, "write end the l2package is null");
            return false;
        }
        L2Payload l2Payloa =
                L2Payload.parseL2Payload(l2Package.getPayload());
        KeyPackage keyPackage = l2Payloa.getKeyPackage((byte) 16);
        if (keyPackage == null)
            return false;
        byte[] value = keyPackage.getKeyValue();
        return value[0] == 0 ? true : false;
    }

    /**
     * Accepts a written block only when key package 33 is present and its first value byte is 0.
     */
    private boolean parseWriteFileBlockEnd(L2Package l2PackageWFBE) {
        if (l2PackageWFBE == null) {
            Log.e(TAG, "WriteFileBlockEnd l2packge is null!");
            return false;
        }
        L2Payload l2Payload =
                L2Payload.parseL2Payload(l2PackageWFBE.getPayload());
        KeyPackage keyPackage =
                l2Payload.getKeyPackage((byte) 33);
        if (keyPackage == null) {
            Log.w(TAG, "parseWriteFileBlockEnd keyPackage is null!");
            return false;
        }
        return keyPackage.getKeyValue()[0] == 0 ? true : false;
    }

    /**
     * Expects a non-null package; sendMcuReadWriteCommand checks for null before calling this.
     */
    private ResponseFrame parseWriteDataToMcuResults(L2Package l2Package) {
        L2Payload l2Payloa =
                L2Payload.parseL2Payload(l2Package.getPayload());
        KeyPackage keyPackage = l2Payloa.getKeyPackage((byte) 32);
        if (keyPackage != null) {
            return ResponseFrame.parseResponseFrame(keyPackage.getKeyValue());
        } else {
            return null;
        }
    }

    /**
     * Returns true whenever the header is valid and tag 50 is present, even if the value is not
     * two bytes long or no device info is loaded to receive it.
     */
    private boolean parseBatteryLevel(L2Package l2PackageBatteryLevel) {
        if (l2PackageBatteryLevel == null || !L2Header.isDeviceInfoL2Header(l2PackageBatteryLevel
                .getHeader())) {
            Log.e(TAG, "parseInfoAndState L2Header is error! ");
            return false;
        }

        L2Payload l2Payloa =
                L2Payload.parseL2Payload(l2PackageBatteryLevel.getPayload());
        KeyPackage keyPackage =
                l2Payloa.getKeyPackage((byte) 50);
        if (keyPackage != null) {
            byte[] abyte = keyPackage.getKeyValue();
            if (abyte != null && abyte.length == 2) {
                short addValue = 0;
                addValue |= abyte[0];
                addValue = (short) (addValue << 8);
                short level = (short) (abyte[1] & 0xFF);
                addValue |= level;
                // The reading is dropped when lookInfoAndState has not yet stored device info,
                // because there is no list to append it to.
                if (this.bleDeviceInfo != null)
                    this.bleDeviceInfo.addBatteryLevel(addValue);
            }
        } else {
            Log.d(TAG, "parseInfoAndState BatteryLevel is null");
            return false;
        }
        return true;
    }

    private byte[] sendFirmwareInfo(FirmwareInfo info, int offset) throws NotAccessException,
            FileNotFoundException {
        File file = new File(info.getFilePath());
        if (!file.exists()) {
            throw new FileNotFoundException();
        }
        long len = file.length();
        // The same half length the chunker uses. Example: a 2100-byte file announces 1050, which
        // matches two 512-byte chunks plus 26.
        len = len / 2;
        L2Payload l2Payload = new L2Payload();
        KeyPackage keyPackage = createAccessTokenKeyPackage();
        if (keyPackage == null) throw new NotAccessException();
        l2Payload.addKeyPackage(keyPackage);
        byte[] str = info.getVersion().getBytes();
        // 3字节长度 + 32字节MD5 + 版本号
        byte[] dat = new byte[3 + 32 + str.length];
        // Info layout: a 3-byte length from ByteConvertUtils, a 32-byte digest slot and the
        // version bytes. A digest longer than 32 bytes would overrun the buffer in the arraycopy
        // that follows.
        byte[] l = ByteConvertUtils.longToByteArray(len, 3);
        byte[] md5;
        // Offset 0 means the second half is sent, so its digest md5B is used; any other offset
        // pairs the first half with md5A.
        if (offset == 0) md5 = info.getMd5B(); else md5 = info.getMd5A();
        System.arraycopy(l, 0, dat, 0, l.length);
        System.arraycopy(md5, 0, dat, l.length, md5.length);
        System.arraycopy(str, 0, dat, l.length + md5.length, str.length);
        keyPackage = KeyPackage.createFirmwareInfoKeyPackage(dat);
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createFirmwareUpdateL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            // Returns the request number only when acknowledged, so the caller can fetch the
            // matching reply; a missing acknowledgement or a disconnect gives null.
            if (BleProtocolStack.getInstance().waitSendSuccess(requestNum)) {
                return requestNum;
            }
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the device to start the update. It returns the request number on acknowledgement and
     * null otherwise, using the same contract as sendFirmwareInfo and sendWriteFileBlock.
     */
    private byte[] sendRunBlock() throws NotAccessException {
        L2Payload l2Payload = new L2Payload();
        KeyPackage keyPackage = createAccessTokenKeyPackage();
        if (keyPackage == null) throw new NotAccessException();
        l2Payload.addKeyPackage(keyPackage);
        keyPackage = KeyPackage.createRunBlockKeyPackage();
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createFirmwareUpdateL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            if (BleProtocolStack.getInstance().waitSendSuccess(requestNum)) {
                return requestNum;
            }
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean sendStartUpdate(boolean isUpdate, boolean isRdDebug) throws NotAccessException {
        L2Payload l2Payload = new L2Payload();
        KeyPackage keyPackage = createAccessTokenKeyPackage();
        if (keyPackage == null) throw new NotAccessException();
        l2Payload.addKeyPackage(keyPackage);
        byte[] name = new byte[1];
        // With isRdDebug false both bits are set, making the byte 0x11; with isRdDebug true the
        // byte stays 0x00.
        if (!isRdDebug) {
            byte temp = (byte) 0X01;
            name[0] |= temp;
        }
        if (!isRdDebug) {
            byte temp = (byte) 0X10;
            name[0] |= temp;
        }
        keyPackage = KeyPackage.createStartUpdateKeyPackage(name);
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createFirmwareUpdateL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            return BleProtocolStack.getInstance().waitSendSuccess(requestNum);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends one file chunk. It returns the request number only on acknowledgement, so
     * firmwareUpdate can fetch and check that chunk's result.
     */
    private byte[] sendWriteFileBlock(byte[] bs) throws NotAccessException {
        L2Payload l2Payload = new L2Payload();
        KeyPackage keyPackage = createAccessTokenKeyPackage();
        if (keyPackage == null) throw new NotAccessException();
        l2Payload.addKeyPackage(keyPackage);
        keyPackage = KeyPackage.createWriteFileBlockKeyPackage(bs);
        l2Payload.addKeyPackage(keyPackage);
        L2Package l2Package = L2Package.createFirmwareUpdateL2Package(l2Payload.toByteArray());
        byte[] requestNum = BleProtocolStack.getInstance().sendL2Package(l2Package);
        try {
            if (BleProtocolStack.getInstance().waitSendSuccess(requestNum)) {
                return requestNum;
            }
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setOnBluetoothClosedListener(OnBluetoothClosedListener onBluetoothClosedListener) {
        Log.i(TAG, "setOnBluetoothClosedListener");
        // Static because the Bluetooth-closed listener is held by the stack and is not tied to one
        // key instance.
        BleProtocolStack.getInstance().setOnBluetoothClosedListener(onBluetoothClosedListener);
    }

    /**
     * Thrown by every command that checks the access token, as soon as the stack cannot supply
     * one, before anything is sent.
     */
    public static class NotAccessException extends Exception {
        public NotAccessException() {
            super("ABKey NotAccess!");
        }

        /**
         * Logs only one fixed line instead of a stack trace, so the printStackTrace calls in catch
         * blocks produce a single log entry.
         */
        @Override
        public void printStackTrace() {
            Log.e(TAG, "NotAccessException!");
        }
    }

    /**
     * The default callbacks only log, except onKey, which also broadcasts; one instance serves all
     * four callback roles.
     */
    public static class ABKeyListener implements DisconnectedCallback,
            KeyCallback, ExceptionCallback, OnReceiveLogListener {

        public ABKeyListener() {
        }


        @Override
        public void onDisconnected() {
            Log.d(TAG, "onDisconnected");
        }

        @Override
        public void onException() {
            Log.e(TAG, "onException");
        }

        @Override
        public void onKey(byte newKey) {
            Log.i(TAG, "onKey is" + newKey);
            //发送广播
            Intent intent = new Intent(ABKeyKeyInputActivity.ACTION_KEY_DOWN);
            // An ordered broadcast of the key-down action, sent for every key byte without passing
            // the key value as an extra.
            AppContextHolder.get().sendOrderedBroadcast(intent, null);
        }

        @Override
        public void onReceiveLog(byte[] logs) {

            // Log bytes are decoded with the platform default charset and written under the shared
            // device log tag.
            Log.d(BLE_DEVICE_LOG_TAG, "onReceiveLog : " + new String(logs));
        }

    }
}
