package ak.im.blue.intface;

/**
 * A protocol part (header or packet) that serializes itself to the bytes sent to the key.
 */
public interface ByteArrayConvertible {
    byte[] toByteArray();
}
