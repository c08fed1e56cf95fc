/*
 * Describes one security key device by its string properties and serves as a default
 * SecureKeyDevice whose crypto and device methods only return null, false or fixed sizes for
 * subclasses to replace. The properties travel through Android Parcels in a fixed field order.
 * getName joins type and serial number into a name that getTypeByName and getSNByName split back
 * apart. convertKeyFormat transforms a key only for the USB edition, and the data and file
 * converters only when the USB edition is on exactly one side of a source/destination pair. File
 * conversion streams the source in cipher-block-sized chunks through revertFileByteArray.
 */
package ak.im.module;

import ak.im.blue.intface.SecureKeyDevice;

import android.os.Parcel;
import android.os.Parcelable;

import ak.im.doc.CommonStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

// AKey类：安全密钥的基类，子类继承此类，实现具体安全密钥的如下操作
//       1 	密钥注入功能
//       2 	加解密运算功能
//       3 	数据格式转换功能
public class AKey implements Parcelable, SecureKeyDevice
{
    //AKey 属性数据　如下:
    protected String path;
    protected String type;
    protected String model;
    protected String status;
    protected String serialNumber;
    protected String hwVersion;
    protected String swVersion;
    protected String dbCapacity;
    protected String dbUsage;


    /**
     * isWorking is neither written to nor read from a Parcel, so a key rebuilt by CREATOR has it
     * back at true whatever the sender held.
     */
    protected boolean isWorking = true;

    public static final String ATKEY_SN_PREFIX = "0";
    public static final String ABKEY_SN_PREFIX = "1";
    public static final String AUKEY_SN_PREFIX = "2";
    public static final String ASKEY_SN_PREFIX = "S";

    public static final String STATUS_ATTACHED = "attached";
    public static final String STATUS_DETACHED = "detached";

    public static final int ACCESS_OPER_BINDING         = 0;
    public static final int ACCESS_OPER_ACTIVATE        = 1;
    public static final int ACCESS_OPER_UPDATE_BINDING  = 2;
    public static final int ACCESS_OPER_UNBINDING       = 3;
    public static final int ACCESS_OPER_MATCH           = 4;
    public static final int ACCESS_OPER_FORCED_UPDATE   = 5;
    public static final int ACCESS_OPER_FORCED_UNBIND   = 6;

    /**
     * Start offset and length pairs for fields inside a serial number of SN_LEN characters,
     * counted from 0: the date field covers offsets 4 to 7 and the serial field 8 to 11, which
     * ends exactly at SN_LEN.
     */
    public static final int SN_TYPE_START           = 0;
    public static final int SN_TYPE_LEN             = 1;
    public static final int SN_PRODUCERS_START      = 2;
    public static final int SN_PRODUCERS_LEN        = 1;
    public static final int SN_FACTORY_YEAR_START   = 3;
    public static final int SN_FACTORY_YEAR_LEN     = 1;
    public static final int SN_FACTORY_DATE_START   = 4;
    public static final int SN_FACTORY_DATE_LEN     = 4;
    public static final int SN_CAPACITY_START       = 1;
    public static final int SN_CAPACITY_LEN         = 1;
    public static final int SN_SERIAL_NUMBER_START  = 8;
    public static final int SN_SERIAL_NUMBER_LEN    = 4;

    /**
     * Every edition string is AKEY_TYPE_PREFIX plus a suffix, e.g. AKEY_BT_EDITION is "akey.bt".
     * None contains an underscore, which getTypeByName and getSNByName rely on when they split a
     * name at "_".
     */
    public static final String AKEY_TYPE_PREFIX = "akey.";
    public static final String AKEY_USB_EDITION = AKEY_TYPE_PREFIX + "usb";
    public static final String AKEY_TF_EDITION  = AKEY_TYPE_PREFIX + "tf";
    public static final String AKEY_BT_EDITION  = AKEY_TYPE_PREFIX + "bt" ;
    public static final String AKEY_SW_EDITION  = AKEY_TYPE_PREFIX + "sw" ;
    public static final String AKEY_SC_EDITION  = AKEY_TYPE_PREFIX + "sc" ;
    /**
     * Lengths in bytes: 32 × 8 = 256 bits fits the AES256 name and 16 × 8 = 128 bits the SM4 one.
     * The block length of 16 equals what getCipherBlkSize returns.
     */
    public static final int AKEY_AES256_SEK_LEN = 32;
    public static final int AKEY_SM4_SEK_LEN    = 16;
    public static final int AKEY_AES_BLK_LEN    = 16;

    public static final int SN_LEN = 12;

    public AKey() {}

    /**
     * Reads the nine strings in exactly the order writeToParcel writes them; changing one side
     * without the other shifts every later field into the wrong property.
     */
    protected AKey(Parcel in) {
        path = in.readString();
        type = in.readString();
        model = in.readString();
        status = in.readString();
        serialNumber = in.readString();
        hwVersion = in.readString();
        swVersion = in.readString();
        dbCapacity = in.readString();
        dbUsage = in.readString();
    }

    /**
     * createFromParcel always builds a plain AKey, so an object of a subclass comes back from a
     * Parcel as the base class with its stub methods.
     */
    public static final Creator<AKey> CREATOR = new Creator<AKey>() {
        @Override
        public AKey createFromParcel(Parcel in) {
            return new AKey(in);
        }

        @Override
        public AKey[] newArray(int size) {
            return new AKey[size];
        }
    };

    /**
     * These checks call equals on the constant, so a null type gives false instead of throwing.
     */
    public static boolean isTypeForASKey(String type) {
        return AKEY_SW_EDITION.equals(type);
    }

    public static boolean isTypeForABKey(String type) {
        return AKEY_BT_EDITION.equals(type);
    }

    public static boolean isTypeForATKey(String type) {
        return AKEY_TF_EDITION.equals(type);
    }

    /**
     * Returns the part before the first underscore, e.g. "akey.bt_1A2B" gives "akey.bt". A name
     * without any underscore gives null, and a null keyName throws.
     */
    public static String getTypeByName(String keyName) {
        if(keyName.contains("_")) {
            return keyName.split("_")[0];
        }
        return null;
    }

    /**
     * Only a name that splits into exactly two parts yields a serial, e.g. "akey.usb_0123" gives
     * "0123" while "a_b_c" gives the empty string. String.split drops trailing empty parts, so
     * "akey.bt_" splits into one part and also yields the empty string.
     */
    public static String getSNByName(String keyName) {
        if(keyName.contains("_") && keyName.split("_").length == 2){
            return keyName.split("_")[1];
        }
        return "";
    }

    /**
     * The base class performs no cryptography: each stub below reports failure with null or false,
     * so callers must check the result or use a subclass that overrides it.
     */
    @Override
    public byte[] messageEncrypt(byte[] plainMessage) {
        return null;
    }

    @Override
    public byte[] messageDecrypt(byte[] cipherMessage) {
        return null;
    }

    @Override
    public boolean fileEncrypt(String ifName, String ofName) {
        return false;
    }

    @Override
    public boolean fileDecrypt(String ifName, String ofName) {
        return false;
    }

    @Override
    public boolean setId(byte[] id) {
        return false;
    }

    @Override
    public byte[] generateIdKey(String pin) {
        return null;
    }

    @Override
    public boolean storeIdKey(String pin, byte[] key) {
        return false;
    }

    @Override
    public boolean setPublicKey(byte[] pubKey) {
        return false;
    }

    @Override
    public boolean setPrivateKey(byte[] priKey) {
        return false;
    }

    @Override
    public boolean binding(int type, String fixedIdPassword, String userNewPassword, String description) throws ConnectionDisconnectedException {
        return false;
    }

    @Override
    public int getCipherBlkSize() {
        return 16;
    }

    @Override
    public int getDataBlkSize() {
        return 0;
    }

    @Override
    public int getDataMtuSize() {
        return 0;
    }

    @Override
    public byte[] getDeviceSN() {
        return null;
    }

    @Override
    public byte[] challenge(byte[] serverSignature) {
        return null;
    }

    @Override
    public boolean startCommand() {
        return false;
    }

    @Override
    public boolean stopCommand() {
        return false;
    }

    /**
     * Chooses by this key's own type: the USB edition goes through CommonStrings.revertByteArray,
     * the BT, TF and SW editions return the same array, and any other type, including
     * AKEY_SC_EDITION, returns null. A null type throws NullPointerException.
     */
    @Override
    public byte[] convertKeyFormat(byte[] key) {
        byte[] cKey = null;

        if (type.equals(AKEY_BT_EDITION)) {
            cKey = key;
        } else if (type.equals(AKEY_TF_EDITION)) {
            cKey = key;
        } else if (type.equals(AKEY_SW_EDITION)) {
            cKey = key;
        } else if (type.equals(AKEY_USB_EDITION)) {
            cKey = CommonStrings.revertByteArray(key);
        }

        return cKey;
    }

    /**
     * Writes a converted dstFile only for the six pairs with the USB edition on exactly one side,
     * passing shift 0 so the whole final chunk is kept. Every other pair, including same-edition,
     * SC or unknown types, returns false without touching either file. srcType and dstType must be
     * non-null, since equals is called on them.
     */
    @Override
    public boolean convertFileFormatBeforeDecryption(String srcType, String dstType, String srcFile, String dstFile) {
        if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            return revertFileByteArray(srcFile, dstFile, 0);
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            return revertFileByteArray(srcFile, dstFile, 0);
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            return revertFileByteArray(srcFile, dstFile, 0);
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            return revertFileByteArray(srcFile, dstFile, 0);
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            return revertFileByteArray(srcFile, dstFile, 0);
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            return revertFileByteArray(srcFile, dstFile, 0);
        }

        return false;
    }

    /**
     * Same pairing rule as the file version, but in memory: data is transformed when exactly one
     * side is the USB edition, and otherwise the same array comes back, also for pairs no branch
     * names.
     */
    @Override
    public byte[] convertDataFormatBeforeDecryption(String srcType, String dstType, byte[] data) {
        byte[] cData = data;

        if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            cData = data;
        } else if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            cData = data;
        } else if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            cData = data;
        } else if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            cData = CommonStrings.revertByteArray(data);
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            cData = data;
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            cData = CommonStrings.revertByteArray(data);
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            cData = CommonStrings.revertByteArray(data);
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            cData = CommonStrings.revertByteArray(data);
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            cData = data;
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            cData = CommonStrings.revertByteArray(data);
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            cData = data;
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            cData = data;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            cData = data;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            cData = data;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            cData = data;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            cData = CommonStrings.revertByteArray(data);
        }

        return cData;
    }

    /**
     * Differs from the before-decryption variant only in passing length as the shift, which lets
     * revertFileByteArray cut the last chunk down. With 16-byte chunks, a 48-byte file and length
     * 37, the last chunk keeps 37 % 16 = 5 bytes, so dstFile is 16 + 16 + 5 = 37 bytes.
     */
    @Override
    public boolean convertFileFormatAfterDecryption(String srcType, String dstType, String srcFile, String dstFile, long length) {
        if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            return revertFileByteArray(srcFile, dstFile, length);
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            return revertFileByteArray(srcFile, dstFile, length);
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            return revertFileByteArray(srcFile, dstFile, length);
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            return revertFileByteArray(srcFile, dstFile, length);
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            return revertFileByteArray(srcFile, dstFile, length);
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            return false;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            return revertFileByteArray(srcFile, dstFile, length);

        }

        return false;
    }

    /**
     * Returns the input array itself or the CommonStrings.revertByteArray result by the same
     * exactly-one-side-USB rule. The pairs are listed in a different order from the other
     * converters, but each pair gets the same outcome, and unmatched pairs fall through to the
     * unchanged data.
     */
    @Override
    public byte[] convertDataFormatAfterDecryption(String srcType, String dstType, byte[] data) {
        if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            return data;
        } else if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            return data;
        } else if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            return data;
        } else if (srcType.equals(AKEY_SW_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            return CommonStrings.revertByteArray(data);
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            return data;
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            return CommonStrings.revertByteArray(data);
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            return CommonStrings.revertByteArray(data);
        } else if (srcType.equals(AKEY_USB_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            return CommonStrings.revertByteArray(data);
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            return CommonStrings.revertByteArray(data);
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            return data;
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            return data;
        } else if (srcType.equals(AKEY_TF_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            return data;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_USB_EDITION)) {
            return CommonStrings.revertByteArray(data);
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_TF_EDITION)) {
            return data;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_BT_EDITION)) {
            return data;
        } else if (srcType.equals(AKEY_BT_EDITION) && dstType.equals(AKEY_SW_EDITION)) {
            return data;
        }

        return data;
    }

    // 按加密块大小逐块读取 ifName，将每块字节顺序反转后写入 ofName
    private boolean revertFileByteArray(String ifName, String ofName, long srcShift) {
        File ifFile = new File(ifName);
        File ofFile = new File(ofName);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        // Chunk size comes from getCipherBlkSize, 16 in this class, so an override changes how the
        // file is cut.
        int testLen = this.getCipherBlkSize();

        try {
            // dstFile is deleted and recreated first, so an existing output is replaced rather
            // than appended to. A failure here returns false before the source is opened.
            if (ofFile.exists()) {
                ofFile.delete();
            }
            ofFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            fis = new FileInputStream(ifFile);
            fos = new FileOutputStream(ofFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            return false;
        }

        byte[] buf = new byte[testLen];
        byte[] mBuf = new byte[testLen];
        // totalNum is the chunk count rounded up: a 40-byte file with 16-byte chunks gives 40 / 16
        // = 2, plus 1 for the 8-byte remainder, so 3.
        long totalNum = ifFile.length() / testLen;
        int n;
        byte[] bufNew;
        int m = 0;
        // left is how many bytes of the last chunk to keep. It is 0 when the shift is 0, as the
        // before-decryption callers pass, or a multiple of the chunk size, and then the whole last
        // read is kept.
        long left = srcShift % testLen;

        if(ifFile.length() % testLen > 0) {
            totalNum = totalNum + 1;
        }

        bufNew = null;

        try {
            n = fis.read(buf);

            while(n != -1) {
                // Every chunk before the last is transformed over the full buf; only the final
                // chunk, found by comparing m with totalNum, can be shortened.
                if(m < totalNum - 1) {
                    bufNew = CommonStrings.revertByteArray(buf);
                } else if (left > 0 && n >= left) {
                    System.arraycopy(buf, 0, mBuf, 0, (int)left);
                    bufNew = CommonStrings.revertByteArray(Arrays.copyOf(mBuf, (int)left));
                } else {
                    System.arraycopy(buf, 0, mBuf, 0, n);
                    bufNew = CommonStrings.revertByteArray(Arrays.copyOf(mBuf, n));
                }
                m = m + 1;
                fos.write(bufNew, 0, bufNew.length);
                n = fis.read(buf);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed here after success and after a read or write failure. An
            // exception while closing also makes the method return false.
            try {
                fis.close();
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getStatus() {
        return status;
    }

    public boolean setStatus(String status) {
        // Returns true only when the value actually changes. A null current status, as on an AKey
        // built with the no-argument constructor, counts as changed unless the new one is null too.
        boolean isChanged = (this.status == null) ? (status != null) : !this.status.equals(status);
        this.status = status;
        return isChanged;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public String getDbCapacity() {
        return dbCapacity;
    }

    public void setDbCapacity(String dbCapacity) {
        this.dbCapacity = dbCapacity;
    }

    public String getDbUsage() {
        return dbUsage;
    }

    public void setDbUsage(String dbUsage) {
        this.dbUsage = dbUsage;
    }

    public boolean isWorking()
    {
        return isWorking;
    }

    public void setWorking(boolean isWorking)
    {
        this.isWorking = isWorking;
    }

    /**
     * Joins type and serial number with "_", the format getTypeByName and getSNByName parse. Unset
     * fields appear as the text "null", e.g. "null_null".
     */
    public String getName()
    {
        return type + "_" + serialNumber;
    }

    @Override
    public String toString() {
        return "AKey: " +
                "path = " + path +
                ", type = " + type +
                ", model = " + model +
                ", status = " + status +
                ", serialNumber = " + serialNumber +
                ", hwVersion = " + hwVersion +
                ", swVersion = " + swVersion +
                ", dbCapacity = " + dbCapacity +
                ", dbUsage = " + dbUsage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order mirrors the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(type);
        dest.writeString(model);
        dest.writeString(status);
        dest.writeString(serialNumber);
        dest.writeString(hwVersion);
        dest.writeString(swVersion);
        dest.writeString(dbCapacity);
        dest.writeString(dbUsage);
    }
}
