/*
 * One instance holds one alphabet, used by every encode and decode call, so both sides must set
 * the same table. Encoding maps each 3 bytes to 4 characters. Decoding feeds 6-bit values into an
 * accumulator and emits a byte whenever 8 bits are pending.
 */
package com.almetix.iapppdf.company.imagecontrol;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Base64 over a settable alphabet: a table of 65 characters, the 64 digits followed by the pad
 * character. An empty table means the standard alphabet with '=' as pad.
 */
public class KGBase64 {
    private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    private String table = STANDARD;

    public void setBase64Table(String table) {
        // A longer table is kept whole, but only its first 65 characters act as digits and pad.
        this.table = table == null || table.length() < 65 ? STANDARD : table;
    }

    public String encode(byte[] data) {
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        char pad = table.charAt(64);
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            sb.append(table.charAt(b0 >> 2));
            // Bytes 0x4D 0x61 0x6E give the indexes 19, 22, 5 and 46.
            sb.append(table.charAt(((b0 & 3) << 4) | (b1 >> 4)));
            // One leftover byte ends in two pads, two leftover bytes in one.
            sb.append(i + 1 < data.length ? table.charAt(((b1 & 15) << 2) | (b2 >> 6)) : pad);
            sb.append(i + 2 < data.length ? table.charAt(b2 & 63) : pad);
        }
        return sb.toString();
    }

    /** Encodes the text's bytes in the given charset. */
    public String encode(String text, String charset) throws UnsupportedEncodingException {
        return encode(text.getBytes(charset));
    }

    public byte[] decode(String text) {
        try {
            return decode(text.getBytes("ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes the characters of the alphabet in data; others (line breaks, spaces) are skipped. */
    public byte[] decode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 / 4);
        char pad = table.charAt(64);
        int acc = 0;
        int bits = 0;
        for (byte b : data) {
            char c = (char) (b & 0xff);
            // The first pad ends decoding; later characters are dropped.
            if (c == pad) {
                break;
            }
            int v = table.indexOf(c);
            if (v < 0 || v > 63) {
                continue;
            }
            acc = (acc << 6) | v;
            bits += 6;
            // acc's top bits overflow on long input, but only its low bits are read, so the result
            // is unchanged.
            if (bits >= 8) {
                bits -= 8;
                out.write((acc >> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }
}
