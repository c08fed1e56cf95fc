package ak.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Derives a key from a seed the way older Android code did with a seeded "SHA1PRNG": the generator
 * is seeded with nothing but the seed, so the same seed always gives the same key. Kept only to
 * read data written that way (hence "insecure").
 */
public final class DLPLimitPresenter {
    private DLPLimitPresenter() {
    }

    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        try {
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            sr.setSeed(seed);
            byte[] key = new byte[keySizeInBytes];
            sr.nextBytes(key);
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA1PRNG unavailable", e);
        }
    }
}
