/*
 * deriveInsecureKey fills the key block by block from SHA-1 digests of a rolling 20-byte state,
 * and updateState advances that state between blocks. The output therefore depends on nothing but
 * the seed and the requested length.
 */
package ak.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives a key from a seed the way older Android code did with a "SHA1PRNG" seeded only with the
 * seed, so the same seed always gives the same key; kept to read data written that way (hence
 * "insecure"). The generator is written out, as providers differ: the state is SHA-1 of the seed,
 * each 20-byte output block is SHA-1 of the state, and the state then grows by output + 1.
 */
public final class DLPLimitPresenter {
    private DLPLimitPresenter() {
    }

    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] state = sha1.digest(seed);
            byte[] key = new byte[keySizeInBytes];
            // For a 32-byte key the loop runs twice, copying all 20 bytes of the first block and
            // then the first 12 of the second; a length of 0 returns an empty array.
            for (int index = 0; index < key.length; ) {
                // digest resets the MessageDigest, so each block hashes only the current state.
                byte[] output = sha1.digest(state);
                updateState(state, output);
                int todo = Math.min(key.length - index, output.length);
                System.arraycopy(output, 0, key, index, todo);
                index += todo;
            }
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-1 unavailable", e);
        }
    }

    /** state = state + output + 1 (little-endian bytes); a state left unchanged is nudged. */
    private static void updateState(byte[] state, byte[] output) {
        int last = 1;
        boolean changed = false;
        for (int i = 0; i < state.length; i++) {
            // Bytes are added as signed Java values and the carry is the arithmetic shift v >> 8,
            // so it can be -1, 0 or 1. State and output are both 20 bytes long, so index i is
            // valid in both.
            int v = state[i] + output[i] + last;
            byte t = (byte) v;
            changed |= state[i] != t;
            state[i] = t;
            last = v >> 8;
        }
        if (!changed) state[0]++;
    }
}
