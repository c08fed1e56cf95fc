/*
 * A stateless name generator: each call hashes the URI afresh.
 */
package cache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names the image loader's disc cache files: the MD5 of the image URI (in base 36), so every URI maps
 * to one file name that is safe on any file system.
 */
public class DiscCacheNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(imageUri.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as non-negative, so names never start with a minus;
            // leading zero bytes vanish, so name lengths vary.
            return new BigInteger(1, digest).toString(36);
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(imageUri.hashCode());
        }
    }
}
