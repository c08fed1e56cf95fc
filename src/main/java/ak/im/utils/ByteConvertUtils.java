/*
 * Static helpers convert between raw bytes, hex text, UTF-8 strings and big-endian integer byte
 * arrays; HexString2Bytes turns each pair of hex characters into one byte through uniteBytes.
 */
package ak.im.utils;

import java.io.UnsupportedEncodingException;

public class ByteConvertUtils {




	/**
	 * 将两个16进制ascii合并为一个byte型的值，不做有效性检查
	 * 
	 * @throws NumberFormatException
	 */
	public static byte uniteBytes(byte high, byte low) throws NumberFormatException {
		// Each ASCII char is parsed as one hex digit via Byte.decode, so 'a','f' gives 0xa0 ^ 0x0f
		// = 0xaf; a non-hex char throws NumberFormatException.
		byte highDigit = (byte) (Byte.decode("0x" + new String(new byte[] { high })).byteValue() << 4);
		byte lowByte = Byte.decode("0x" + new String(new byte[] { low })).byteValue();
		return (byte) (highDigit ^ lowByte);

	}

	/**
	 * 转化十六进制编码为字符串
	 */
	public static String getHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		String result = "";
		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 forces three hex digits so substring(1) keeps the leading zero: 0x05
			// becomes "105", then "05".
			result += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}




	public static String byteArraytoUtf8(byte[] buffer) {
		try {
			return new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// Reached only if the UTF-8 charset is reported unsupported.
		return null;
	}

	public static short ByteArrayToshort(byte[] b) {
		if (b == null) {
			return 0;
		}

		short i = 0;
		// An empty array throws here; a one-byte array {0x12} yields 0x1200.
		i |= (b[0] << 8);
		if (b.length > 1) {
			i |= (b[1] & 0xff);
		}

		return i;
	}


	public static byte[] longToByteArray(long a,int size) {

		byte[] buf = new byte[size];
		for (int i = 0; i < buf.length; i++) {
			// Big-endian: with size 4, byte 0 takes bits 24..31; bits above size*8 are dropped.
			int offset =  (buf.length - 1 - i) * 8;
			buf[i] = (byte) ((a >> offset) & 0xff);
		}
		return buf;
	}

	public static byte[] shortToByteArray(short num) {
		byte[] buf = new byte[2];
		for (int i = 0; i < buf.length; i++) {
			int offset = (buf.length - 1 - i) * 8;
			buf[i] = (byte) ((num >> offset) & 0xff);
		}

		return buf;
	}


	/**
	 * 16进制字符串转换成字节数组
	 *
	 * @param hex 16进制字符串
	 * @return 字节数组
	 */
	public static byte[] HexString2Bytes(String hex) throws NumberFormatException {
		// With an odd length, the last character is ignored.
		byte[] result = new byte[hex.length() / 2];
		byte[] p = hex.getBytes();
		for (int i = 0; i < result.length; i++) {
			result[i] = uniteBytes(p[2 * i], p[2 * i + 1]);
		}
		return result;
	}


	public  static byte[] intToByteArray(int i) {
		byte[] result = new byte[2];

        // Only the low 16 bits survive: 0x12345 gives {0x23, 0x45}.
        result[0] = (byte)((i & 0xFF00) >> 8);
		result[1] = (byte)(i & 0xFF);
		return result;
	}

}
