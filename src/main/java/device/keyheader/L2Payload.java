/*
 * Holds the key packages of an L2 payload in order: parseL2Payload splits received bytes into
 * them, getKeyPackage looks one up by key, and toByteArray concatenates each package's own bytes
 * back into one array.
 */
package device.keyheader;

import ak.im.blue.intface.ByteArrayConvertible;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * L2包的payload：依次排列的KeyPackage
 *	key			：	1 byte
 *	KeyHeader	：	2 byte（value长度）
 *	value		：	N byte
 */
public class L2Payload implements ByteArrayConvertible {

	private List<KeyPackage> keyPackages = new ArrayList<KeyPackage>();

	public L2Payload() {
	}

	public L2Payload(KeyPackage keyPackage) {
		addKeyPackage(keyPackage);
	}

	/**
	 * Reads key packages until the data ends. A package whose declared value runs past the end
	 * stops the parse; the packages read before it are kept.
	 */
	public static L2Payload parseL2Payload(byte[] data) {
		L2Payload l2Payload = new L2Payload();
		if (data == null) {
			return l2Payload;
		}
		int index = 0;
		// Each package needs at least its 1 key byte and 2 header bytes; 1 or 2 trailing bytes are
		// ignored.
		while (index + 3 <= data.length) {
			KeyPackage keyPackage = new KeyPackage();
			keyPackage.setKey(data[index]);
			KeyHeader header = KeyHeader.parseKeyHeader(new byte[]{data[index + 1], data[index + 2]});
			keyPackage.setHeader(header);
			index += 3;
			int valueLength = header.getValueLength();
			// E.g. 5 bytes with a declared length of 2 read the value from index 3 to 5 and end; a
			// declared length of 3 needs 6 bytes, so that package is dropped.
			if (index + valueLength > data.length) {
				break;
			}
			// A zero-length package is still kept, with no value set.
			if (valueLength > 0) {
				keyPackage.setKeyValue(Arrays.copyOfRange(data, index, index + valueLength));
			}
			index += valueLength;
			l2Payload.addKeyPackage(keyPackage);
		}
		return l2Payload;
	}

	public void addKeyPackage(KeyPackage keyPackage) {
		keyPackages.add(keyPackage);
	}

	/**
	 * The first package with this key, or null.
	 */
	public KeyPackage getKeyPackage(byte key) {
		// With duplicate keys, the earliest package wins.
		for (KeyPackage keyPackage : keyPackages) {
			if (keyPackage.getKey() == key) {
				return keyPackage;
			}
		}
		return null;
	}

	@Override
	public byte[] toByteArray() {
		// The first pass sums the lengths so the result is allocated once.
		int length = 0;
		List<byte[]> parts = new ArrayList<byte[]>();
		for (KeyPackage keyPackage : keyPackages) {
			byte[] part = keyPackage.toByteArray();
			parts.add(part);
			length += part.length;
		}
		byte[] result = new byte[length];
		int index = 0;
		for (byte[] part : parts) {
			System.arraycopy(part, 0, result, index, part.length);
			index += part.length;
		}
		return result;
	}
}
