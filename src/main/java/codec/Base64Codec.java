package codec;

import java.util.Base64;

/**
 * Base64 for the protocol: the protobuf payloads carried as text in the app's XMPP stanzas.
 */
public class Base64Codec {

    public static String encodeBytes(byte[] source) {
        return Base64.getEncoder().encodeToString(source);
    }

    /**
     * Line breaks and spaces that XML text may carry are skipped; any other character outside the
     * alphabet throws IllegalArgumentException.
     */
    public static byte[] decode(String s) {
        return Base64.getDecoder().decode(s.replaceAll("\\s", ""));
    }
}
