package ak.im.blue.intface;

import ak.im.module.ConnectionDisconnectedException;

/**
 * A hardware security key: message and file encryption, identity and key storage, binding, and
 * the data format conversions around decryption.
 */
public interface SecureKeyDevice {
    byte[] messageEncrypt(byte[] plainMessage);

    byte[] messageDecrypt(byte[] cipherMessage);

    boolean fileEncrypt(String ifName, String ofName);

    boolean fileDecrypt(String ifName, String ofName);

    boolean setId(byte[] id);

    byte[] generateIdKey(String pin);

    boolean storeIdKey(String pin, byte[] key);

    boolean setPublicKey(byte[] pubKey);

    boolean setPrivateKey(byte[] priKey);

    boolean binding(int type, String fixedIdPassword, String userNewPassword, String description) throws ConnectionDisconnectedException;

    int getCipherBlkSize();

    int getDataBlkSize();

    int getDataMtuSize();

    byte[] getDeviceSN();

    byte[] challenge(byte[] serverSignature);

    boolean startCommand();

    boolean stopCommand();

    byte[] convertKeyFormat(byte[] key);

    boolean convertFileFormatBeforeDecryption(String srcType, String dstType, String srcFile, String dstFile);

    byte[] convertDataFormatBeforeDecryption(String srcType, String dstType, byte[] data);

    boolean convertFileFormatAfterDecryption(String srcType, String dstType, String srcFile, String dstFile, long length);

    byte[] convertDataFormatAfterDecryption(String srcType, String dstType, byte[] data);
}
