/*
 * The wrapped MessageDigest keeps state between calls and is not synchronised, so one instance
 * serves one hash at a time on one thread.
 */
package com.almetix.iapppdf.company.imagecontrol;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The SHA-1 digest the document and page hashes of the editor are made with. */
public class KGMessageDigest {
    private final MessageDigest md;

    public KGMessageDigest() {
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] data) {
        md.update(data);
    }

    /** The digest of everything given since the last digest(); starts over afterwards. */
    public byte[] digest() {
        // SHA-1 gives 20 bytes.
        return md.digest();
    }
}
