/*
 * Holds no state. getInstance returns the FileUtil.vaultCrypto field as it is at the moment of the
 * call, and the private constructor prevents instances.
 */
package app.crypto;

import ak.im.utils.FileUtil;
import ak.im.utils.VaultCrypto;

/**
 * The vault that keeps the files of the user's sandbox encrypted (FileUtil's VaultCrypto), by the
 * name the settings reach it.
 */
public final class CryptoFile {
    private CryptoFile() {
    }

    public static VaultCrypto getInstance() {
        // A new value assigned to FileUtil.vaultCrypto shows up on the next call.
        return FileUtil.vaultCrypto;
    }
}
