/*
 * Wraps a native library behind a single shared object, passing byte arrays for keys, IDs, paths
 * and payloads straight into native code. Callers get the object from getInstance and call the
 * Java wrappers, which turn the native int status into a boolean (0 means success) or return
 * native byte arrays unchanged. Device helpers check for an attached device, parse the enumerated
 * device name, open and close a session, and read the serial number. No call order is enforced
 * here.
 */
package com.CALVEVIO.ISISD;

public class SDCObj {
    private SDCObj() {
    }
    /**
     * Creates the object on the first call and returns that same object on every later call; the
     * private constructor keeps other code from making a second one.
     */
    public static SDCObj getInstance(){
        if (instance == null)
            instance = new SDCObj();
        return instance;
    }

    /*IDKey generation functions*/
    public byte[] generateIDKey() { return NativeGenerateIDKey(); }
    public byte[] generateIDKeyForAUKey() { return  NativeGenerateIDKeyForAUKey(); }

    /*Key, ID and path setup*/
    public void savePrivateKey(byte[] params) {
        // Passed to the same native setter as the public key
        NativeSetPublicKey(params);
    }

    public void savePublicKey(byte[] params) {
        NativeSetPublicKey(params);
    }

    /**
     * Only a native status of exactly 0 yields true; every other value, including negatives,
     * yields false; the later boolean wrappers use the same rule.
     */
    public boolean setId(byte[] params) {
        if (NativeSetId(params) == 0)
            return true;
        else
            return false;
    }

    public boolean setRootPath(byte[] sRootPath, byte[] sLogPath, byte[] sConfPath) {
        if (SetRootPath(sRootPath, sLogPath, sConfPath) == 0)
            return true;
        else
            return false;
    }

    /*Activation*/
    public boolean activate(byte[] params, byte[] data) {
        if (NativeActivate(params, data) == 0)
            return true;
        else
            return false;
    }

    /*Binding*/
    public boolean binding(byte[] params, byte[] data) {
        if (NativeBinding(params, data) == 0)
            return true;
        else
            return false;
    }

    public boolean updateBindingInfo(byte[] params, byte[] data, byte[] nTemplate) {
        if (NativeUpdateBindingInfo(params, data, nTemplate) == 0)
            return true;
        else
            return false;
    }

    /*UnBinding*/
    public boolean unbinding(byte[] params, byte[] data) {
        if (NativeUnbinding(params, data) == 0)
            return true;
        else
            return false;
    }

    /*Match*/
    public boolean match(byte[] params) {
        if (NativeMatch(params) == 0)
            return true;
        else
            return false;
    }

    /*Encrypt Data*/
    public byte[] EncryptData(int idType, byte[] params) {
        // The native result is returned as is, with no null or length check; the Huge and Decrypt
        // variants below behave the same way.
        return NativeEncryptData(idType, params);
    }
    public byte[] EncryptHugeData(int idType, byte[] params) {
        return NativeEncryptHugeData(idType, params);
    }
    /*Decrypt Data*/
    public byte[] DecryptData(int idType, byte[] params) {
        return NativeDecryptData(idType, params);
    }
    public byte[] DecryptHugeData(int idType, byte[] params) {
        return NativeDecryptHugeData(idType, params);
    }

    /**
     * True only when NativeListDev returns 0.
     */
    public boolean isCardAttached() {
        if(NativeListDev() == 0)
            return true;
        else
            return false;
    }

    /**
     * The native bytes are decoded with the platform default charset and split on ';', and
     * String.split drops trailing empty parts: "a;b" and "a;b;" both give two parts and return
     * "a", "x;a;b" returns "a", and one part or four parts return the whole string.
     */
    public String enumDev() {
        byte[] params = NativeEnumDev();
        if (params == null)
            return null;
        String str = new String(params);
        String sep = ";";
        String[] sA = str.split(sep);
        if (sA.length == 2)
            return sA[0];
        else if (sA.length == 3)
            return sA[1];
        else
            return str;
    }

    /**
     * Returns the native int unchanged, without the 0-to-boolean conversion the other wrappers
     * apply.
     */
    public int connectDev() {
        return NativeConnectDev();
    }

    public void disconnectDev(int iU2FSessionId) {
        NativeDisconnectDev(iU2FSessionId);
    }

    public byte[] getDeviceSN() {
        return NativeGetDevSN();
    }

    /*-----------------------------------------
                     Native Functions
     ------------------------------------------*/
    public native int SetRootPath(byte[] sRootPath, byte[] sLogPath, byte[] sConfPath);

    /*IDKey generation functions*/
    public native byte[] NativeGenerateIDKey();
    public native int NativeStoreIDKey(byte[] params);
    public native byte[] NativeGenerateIDKeyForAUKey();
    public native int NativeStoreIDKeyForAUKey(byte[] params);

    public native int NativeSetPublicKey(byte[] params);
    public native int NativeSetId(byte[] params);

    public native int NativeActivate(byte[] params, byte[] data);
    public native int NativeBinding(byte[] params, byte[] data);
    public native int NativeUpdateBindingInfo(byte[] params, byte[] data, byte[] nTemplate);
    public native int NativeUnbinding(byte[] params, byte[] data);
    public native int NativeMatch(byte[] params);
    public native byte[] NativeEncryptData(int idType, byte[] paras);
    public native byte[] NativeDecryptData(int idType, byte[] paras);
    public native byte[] NativeEncryptHugeData(int idType, byte[] paras);
    public native byte[] NativeDecryptHugeData(int idType, byte[] paras);

    public native int NativeListDev();
    public native byte[] NativeEnumDev();
    public native int NativeConnectDev();
    public native int NativeDisconnectDev(int iU2FSessionId);
    public native byte[] NativeGenConnectCmd();
    public native int NativeParseConnectCmdResult(byte[] params);
    public native byte[] NativeGenDisconnectCmd();

    public native byte[] NativeGetDevSN();
    public native byte[] NativeGenGetDevSNCmd();
    public native byte[] NativeParseGetDevSNCmdResult(byte[] params);
    public native byte[] NativeGenReadDataCmd(int iLength);
    public native byte[] NativeParseReadCmdResult(byte[] params, int iU2FSessionId);
    public native byte[] NativeGenWriteDataCmd(byte[] params);
    public native int NativeParseWriteCmdResult(byte[] params, int iU2FSessionId);

    /**
     * Stays null until the first getInstance call.
     */
    private static SDCObj instance = null;
}
