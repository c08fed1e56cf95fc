/*
 * Implements the AKey operations on top of the shared ASKeyWrapper, so all key work and
 * cryptography happen in the wrapper. One instance is created on demand and registered with an
 * AKeyManager under a fixed path. It has type "akey.sw", starts attached, and has an empty serial.
 * Key material is generated, stored and bound through wrapper calls. File and message encryption
 * each open a handle with connectDev, pass data through EncryptData or DecryptData, and release
 * the handle with disconnectDev. Files are written in 512-byte plaintext chunks and read back in
 * 528-byte units of IV plus data.
 */
package ak.im.module;

import ak.im.doc.CommonStrings;
import ak.im.doc.Md5Utils;
import ak.im.sdk.manager.AKeyManager;
import ak.im.utils.Log;
import ak.im.utils.StringUtils;
import ak.im.utils.TimeUtils;

import com.view.askey.api.ASKeyWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ASKey extends AKey {
    private static final String TAG = "ASKey";
    /**
     * Wrapper singleton used for every device call this class makes.
     */
    final ASKeyWrapper asKeyWrapper = ASKeyWrapper.getInstance();
    public static final String ASKEY_DEFAULT_PATH="askey_dafault_path";
    /**
     * IV length carried in each encrypted unit, so fileDecrypt reads units of ASKEY_DATA_BLOCK_LEN
     * + ASKEY_IV_LEN = 528 bytes.
     */
    public static final int ASKEY_IV_LEN = 16;
    /**
     * Plaintext chunk size that fileEncrypt reads, and the value getDataMtuSize reports.
     */
    public static final int ASKEY_DATA_MTU= 512;
    public static final int ASKEY_DATA_BLOCK_LEN = 512;
    /**
     * Shared instance, created lazily by addDefaultASKey.
     */
    private static ASKey instance = null;



    private ASKey() {
        type = "akey.sw";
        status = "attached";
        setSerialNumber("");
    }

    /**
     * Creates the shared instance on the first call and registers it with the given manager on
     * every call, so a second call adds the same object again under ASKEY_DEFAULT_PATH.
     */
    public static ASKey addDefaultASKey(AKeyManager akm) {
        if (instance==null)
            instance = new ASKey();
        akm.addAKey(ASKEY_DEFAULT_PATH, instance);
        return instance;
    }



    /**
     * Builds a serial from the MD5 of the account joined with the current time value: "S" followed
     * by the first 11 characters of the upper-cased digest, 12 characters in all.
     */
    public void generateSN(String account) {
        String sn = "S"+Md5Utils.MD5Encode(account+TimeUtils.getCurDateLong()).toUpperCase().substring(0, 11);
        setSerialNumber(sn);
    }

    @Override
    public int getDataMtuSize() {
        return ASKEY_DATA_MTU;
    }

    @Override
    public int getDataBlkSize() {
        return ASKEY_DATA_BLOCK_LEN;
    }

    @Override
    public byte[] getDeviceSN() {
        return asKeyWrapper.getDeviceSN();
    }

    @Override
    public byte[] challenge(byte[] challenge_data) {
        // not implemented
        return null;
    }

    /**
     * Types "akey.tf", "akey.bt" and "akey.sw" use generateIDKey, and any other type uses
     * generateIDKeyForAUKey. A null akeyType throws NullPointerException.
     */
    @Override
    public byte[] generateIdKey(String akeyType) {
        byte[] iKey;
        if (akeyType.equals("akey.tf")||akeyType.equals("akey.bt")||akeyType.equals("akey.sw")) {
            iKey = asKeyWrapper.generateIDKey();
        }
        else
            iKey = asKeyWrapper.generateIDKeyForAUKey();
        Log.i(TAG, "IDKey: \r\n" + StringUtils.printableBytes(iKey));
        return iKey;
    }

    /**
     * Dispatches op to a wrapper call: 0 binds, 1 activates, 2 updates binding info, 3 unbinds, 4
     * matches and 5 forces an update; any other op returns false. The bytes of iKeyHex are copied
     * into a zero-padded 128-byte buffer, and authenCode and keySn into 16-byte buffers. Longer
     * values make arraycopy throw IndexOutOfBoundsException.
     */
    @Override
    public boolean binding(int op, String iKeyHex, String authenCode,
                           String keySn) {
        byte iKey[] = iKeyHex.getBytes();
        byte justIKey[] = new byte[128];
        Log.w(TAG, "before bingding,bytes len:" + justIKey.length);

        System.arraycopy(iKey, 0, justIKey, 0, iKey.length);
        byte authenCodeByte[] = new byte[ASKEY_IV_LEN];
        byte ikseByte[] = new byte[ASKEY_IV_LEN];
        switch (op) {
            case 0:
                System.arraycopy(authenCode.getBytes(), 0, authenCodeByte, 0, authenCode.length());
                return asKeyWrapper.binding(justIKey, authenCodeByte, getName());
            case 1:
                System.arraycopy(authenCode.getBytes(), 0, authenCodeByte, 0, authenCode.length());
                return asKeyWrapper.activate(justIKey, authenCodeByte);
            case 3:
                // The serial is cleared before the unbind call, whatever the wrapper then returns.
                setSerialNumber("");
                System.arraycopy(authenCode.getBytes(), 0, authenCodeByte, 0, authenCode.length());
                return asKeyWrapper.unbinding(justIKey, authenCodeByte);
            case 2:
                System.arraycopy(authenCode.getBytes(), 0, authenCodeByte, 0, authenCode.length());
                System.arraycopy(keySn.getBytes(), 0, ikseByte, 0, keySn.length());
                return asKeyWrapper.updateBindingInfo(justIKey, getName(), authenCodeByte, ikseByte);
            case 4:
                return asKeyWrapper.match(justIKey);
            case 5:
                System.arraycopy(keySn.getBytes(), 0, ikseByte, 0, keySn.length());
                return asKeyWrapper.forcedUpdate(justIKey, getName(), ikseByte);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean setId(byte[] id) {
        return asKeyWrapper.setId(id);

    }


    /**
     * For "akey.tf", "akey.bt" and "akey.sw" the key is stored as given. For any other type, idKey
     * must hold at least 256 bytes. Bytes 0-127 and 128-255 are each passed through
     * revertByteArray and stored as one 256-byte key in the same half order. The method returns
     * true on every path that does not throw.
     */
    @Override
    public boolean storeIdKey(String akeyType, byte[] idKey) {
        if (akeyType.equals("akey.tf") ||
                akeyType.equals("akey.bt")||akeyType.equals("akey.sw")) {
            asKeyWrapper.storeIDKey(idKey);
        }
        else {
            byte[] privKey = new byte[128];
            byte[] pubKey = new byte[128];

            System.arraycopy(idKey, 0, privKey, 0, 128);
            System.arraycopy(idKey, 128, pubKey, 0, 128);

            byte[] revertPrivKey = CommonStrings.revertByteArray(privKey);
            byte[] revertPubKey = CommonStrings.revertByteArray(pubKey);

            byte[] keyToStore = new byte[256];
            System.arraycopy(revertPrivKey, 0, keyToStore, 0, 128);
            System.arraycopy(revertPubKey, 0, keyToStore, 128, 128);

            asKeyWrapper.storeIDKeyForAUKey(keyToStore);
        }
        return true;
    }


    /**
     * Encrypts pathA into pathB by reading chunks of up to 512 bytes and encrypting and appending
     * each chunk on its own. A 1300-byte file gives chunks of 512, 512 and 276 bytes. Returns
     * false if either file cannot be opened or an I/O error occurs.
     */
    @Override
    public boolean fileEncrypt(String pathA, String pathB) {
        Log.i(TAG, "fileEncrypt plain file = "+pathA+", encr file = "+pathB +" by thread "+Thread.currentThread().getId());
        File fileA = new File(pathA);
        File fileB = new File(pathB);
        FileInputStream fis;
        FileOutputStream fos;
        long aLen;
        try {
            fis = new FileInputStream(fileA);
            fos = new FileOutputStream(fileB);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            return false;
        }
        byte[] readBytes = new byte[ASKEY_DATA_MTU];
        aLen = fileA.length();
        // The finally block below releases this handle on every later path, including I/O
        // failures.
        int handler = asKeyWrapper.connectDev();

        try {
            int n;
            while ((n = fis.read(readBytes)) != -1) {
                // A full read passes the buffer itself; a short final read passes a copy of only
                // its n bytes.
                byte[] cipher = asKeyWrapper.EncryptData(handler, n == readBytes.length ? readBytes : Arrays.copyOf(readBytes, n));
                fos.write(cipher, 0, cipher.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            asKeyWrapper.disconnectDev(handler);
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

    /**
     * Reads the encrypted file pathA and writes plain data to pathB; the local names fileA and
     * fileB hold the paths swapped. Each read takes up to 528 bytes, one IV plus one data block,
     * and decrypts it alone. The loop therefore relies on every read except the last returning a
     * whole unit; a 1056-byte file is read as two units.
     */
    @Override
    public boolean fileDecrypt(String pathA, String pathB) {
        Log.i(TAG, "Decrypt encr file = "+pathA+", plain file = "+pathB +" by thread "+Thread.currentThread().getId());
        File fileA = new File(pathB);
        File fileB = new File(pathA);
        FileInputStream fis;
        FileOutputStream fos;
        long aLen;
        long bLen = 0;
        try {
            fis = new FileInputStream(fileB);
            fos = new FileOutputStream(fileA);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        aLen = fileB.length();

        // each encrypted block is an IV followed by a data block
        byte[] readBytes = new byte[ASKEY_DATA_BLOCK_LEN+ASKEY_IV_LEN];
        int num = (int) aLen /(ASKEY_DATA_BLOCK_LEN+ASKEY_IV_LEN);
        long remainedLen = aLen%(ASKEY_DATA_BLOCK_LEN+ASKEY_IV_LEN);

        int handler = asKeyWrapper.connectDev();
        try {
            int n;
            while ((n = fis.read(readBytes)) != -1) {
                byte[] plain = asKeyWrapper.DecryptData(handler, n == readBytes.length ? readBytes : Arrays.copyOf(readBytes, n));
                fos.write(plain, 0, plain.length);
                bLen+=plain.length;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            asKeyWrapper.disconnectDev(handler);
            try {
                fis.close();
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        Log.i(TAG, "file Decrypt: src len = "+aLen+", tgt len = "+bLen);
        return true;
    }

    /**
     * Encrypts the whole message in a single EncryptData call on its own device handle, with no
     * chunking, and returns the wrapper's result as is.
     */
    @Override
    public byte[] messageEncrypt(byte[] msg) {
        int handler = asKeyWrapper.connectDev();
        byte[] encr = null;
        encr=asKeyWrapper.EncryptData(handler, msg);
        asKeyWrapper.disconnectDev(handler);
        return encr;

    }

    /**
     * Decrypts the whole input in one DecryptData call on a fresh handle and returns the wrapper's
     * result.
     */
    @Override
    public byte[] messageDecrypt(byte[] encr) {
        byte[] plain = null;
        int handler = asKeyWrapper.connectDev();
        plain=asKeyWrapper.DecryptData(handler, encr);
        asKeyWrapper.disconnectDev(handler);
        return plain;
    }

    /**
     * No preparation is needed for this key, so this always reports success.
     */
    @Override
    public boolean startCommand() {
        return true;
    }

    @Override
    public boolean stopCommand() {
        return true;
    }

    /**
     * Hands the key to the wrapper and returns true without checking any result.
     */
    @Override
    public boolean setPublicKey(byte[] publicKey) {
        asKeyWrapper.savePublicKey(publicKey);
        return true;
    }

    @Override
    public boolean setPrivateKey(byte[] privatekey) {
        asKeyWrapper.savePrivateKey(privatekey);
        return true;
    }

}
