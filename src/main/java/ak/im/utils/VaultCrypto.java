/*
 * Lazily builds one cryptolib Cryptor from a 64-byte key file in the app data folder and uses it
 * to stream files through cryptolib's encrypting and decrypting channels. encryptFile and
 * decryptFile open those channels through getEncryptWChannel and getDecryptChannel, then pump the
 * bytes through copy in 32 KiB blocks with progress reports, then close both ends. setMasterkey
 * replaces or deletes the key file and drops the cached Cryptor, so the next channel rebuilds it
 * from the file. Both key methods lock the instance.
 */
package ak.im.utils;

import ak.im.listener2.ProgressListener;
import org.cryptomator.cryptolib.api.Cryptor;
import org.cryptomator.cryptolib.api.CryptorProvider;
import org.cryptomator.cryptolib.api.Masterkey;
import org.cryptomator.cryptolib.common.DecryptingReadableByteChannel;
import org.cryptomator.cryptolib.common.EncryptingWritableByteChannel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;

/**
 * The vault: files under the user's sandbox folder keep their paths, and their content is stored
 * encrypted (cryptolib, SIV/GCM) with the app's vault key, made on first use and kept in the app's
 * private data folder.
 */
public class VaultCrypto {
    private static final String TAG = "VaultCrypto";
    private static final int KEY_LEN = 64;
    private static final int BLOCK = 32 * 1024;

    private final SecureRandom random = new SecureRandom();
    /**
     * Cached after first use; it is null before that and after every setMasterkey.
     */
    private Cryptor cryptor;

    private synchronized Cryptor cryptor() throws IOException {
        if (cryptor == null) {
            File keyFile = new File(FileUtil.getAppDataPath(), "vault.key");
            byte[] raw;
            // A missing key file has length 0, so any file that is not exactly 64 bytes long leads
            // to a new random key that overwrites it. Content encrypted under the earlier key can
            // then not be decrypted with the new one.
            if (keyFile.length() == KEY_LEN) {
                raw = Files.readAllBytes(keyFile.toPath());
            } else {
                raw = new byte[KEY_LEN];
                random.nextBytes(raw);
                Files.write(keyFile.toPath(), raw);
            }
            // The same SecureRandom serves both key making and the cryptor's own random needs.
            cryptor = CryptorProvider.forScheme(CryptorProvider.Scheme.SIV_GCM).provide(new Masterkey(raw), random);
        }
        return cryptor;
    }

    /**
     * Puts {@code raw} (64 bytes) in place of the vault key; null forgets the key, so the next use
     * makes a new one (for a vault whose files are gone).
     */
    public synchronized void setMasterkey(byte[] raw) {
        File keyFile = new File(FileUtil.getAppDataPath(), "vault.key");
        // The cached cryptor is dropped before the file changes, so even a refused key length
        // makes the next use read the file again.
        cryptor = null;
        try {
            if (raw == null) {
                Files.deleteIfExists(keyFile.toPath());
            } else if (raw.length == KEY_LEN) {
                Files.write(keyFile.toPath(), raw);
            } else {
                Log.w(TAG, "vault key of " + raw.length + " bytes refused");
            }
        } catch (IOException e) {
            Log.w(TAG, "can not set vault key:" + e.getMessage());
        }
    }

    /** The file that holds a vault path's encrypted content: vault files keep their paths. */
    public String getPath(String vaultPath) {
        return vaultPath;
    }

    /** A channel writing encrypted content to {@code file} (replaced); null when it can't be opened. */
    public EncryptingWritableByteChannel getEncryptWChannel(File file) {
        try {
            // TRUNCATE_EXISTING keeps a shorter new content from leaving old ciphertext bytes
            // behind it.
            FileChannel out = FileChannel.open(file.toPath(), StandardOpenOption.WRITE, StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
            return new EncryptingWritableByteChannel(out, cryptor());
        } catch (IOException e) {
            Log.w(TAG, "can not write vault file " + file + ":" + e.getMessage());
            return null;
        }
    }

    /** A channel reading the plain content of the encrypted {@code file}; null when it can't be opened. */
    public DecryptingReadableByteChannel getDecryptChannel(File file) {
        try {
            return new DecryptingReadableByteChannel(FileChannel.open(file.toPath(), StandardOpenOption.READ), cryptor(), true);
        } catch (IOException e) {
            Log.w(TAG, "can not read vault file " + file + ":" + e.getMessage());
            return null;
        }
    }

    /** Encrypts the plain file {@code plainPath} into {@code vaultFilePath}. */
    public boolean encryptFile(String plainPath, String vaultFilePath, ProgressListener listener) {
        File plain = new File(plainPath);
        // The missing parent folders of the target are made first; the result of mkdirs isn't
        // checked, so a failure shows up as the open below failing.
        File parent = new File(vaultFilePath).getParentFile();
        if (parent != null) parent.mkdirs();
        EncryptingWritableByteChannel out = getEncryptWChannel(new File(vaultFilePath));
        if (out == null) return false;
        try (FileChannel in = FileChannel.open(plain.toPath(), StandardOpenOption.READ)) {
            // plain.length() is the progress total, matching the plaintext bytes read from in.
            copy(in, out, plain.length(), listener);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "encrypt failed " + plainPath + ":" + e.getMessage());
            return false;
        } finally {
            // The encrypting channel is closed whatever happened; the plain input closes through
            // try-with-resources.
            closeQuietly(out);
        }
    }

    /** Decrypts the vault file {@code vaultFilePath} into the plain file {@code plainPath}. */
    public boolean decryptFile(String vaultFilePath, String plainPath, ProgressListener listener) {
        File vault = new File(vaultFilePath);
        DecryptingReadableByteChannel in = getDecryptChannel(vault);
        if (in == null) return false;
        try (FileChannel out = FileChannel.open(new File(plainPath).toPath(), StandardOpenOption.WRITE,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
            // The plain output is closed by try-with-resources before the finally block closes the
            // decrypting input.
            copy(in, out, vault.length(), listener);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "decrypt failed " + vaultFilePath + ":" + e.getMessage());
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    private static void copy(ReadableByteChannel in, WritableByteChannel out, long total, ProgressListener listener)
            throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(BLOCK);
        long done = 0;
        int len;
        while ((len = in.read(buf)) != -1) {
            // flip readies the bytes just read for writing. A channel may take only part of the
            // buffer, so writing repeats until the block is drained, and only then does clear
            // reuse the buffer.
            buf.flip();
            while (buf.hasRemaining()) out.write(buf);
            buf.clear();
            done += len;
            if (listener != null && total > 0) {
                // The percentage is capped at 100: with total 100000, the first full block gives
                // 32768 * 100 / 100000 = 32. A total of 0 skips progress, which also avoids
                // dividing by zero.
                listener.progress(done, total, (int) Math.min(100, done * 100 / total));
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            // Close failures are only logged, so they never change the true or false that a copy
            // has already decided.
            c.close();
        } catch (IOException e) {
            Log.w(TAG, "close failed:" + e.getMessage());
        }
    }
}
