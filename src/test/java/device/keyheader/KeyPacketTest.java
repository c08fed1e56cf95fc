/*
 * Checks the byte layouts used to talk to a key device: the CRC-16 checksum, the two-byte key
 * header, and the L2 package that wraps a payload of typed key packages. KeyPackage factories fill
 * an L2Payload, which L2Package wraps into wire bytes, and the parse methods reverse each step.
 * Parsing is expected to be lenient, returning null or dropping packages rather than throwing.
 */
package device.keyheader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ak.crypto.Crc16;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyPacketTest {

    /** The L1 checksum: CRC-16 (poly 0xA001, start 0xFFFF), low byte first. */
    @Test
    public void crc16OfCheckStringIsLowByteFirst() {
        // The CRC of the check string 123456789 is 0x4B37; written low byte first it becomes 0x37
        // then 0x4B. Empty input gives null rather than a checksum.
        assertArrayEquals(new byte[]{0x37, 0x4B}, Crc16.getCRC16("123456789".getBytes()));
        assertNull(Crc16.getCRC16(new byte[0]));
    }

    /** A key header packs 6 reserved bits and a 10-bit length, and parses back. */
    @Test
    public void keyHeaderEncodesAndParsesTenBitLength() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 1);
        kh.setValueLength((short) 300);
        // Worked number: reserved 1 shifted above the 10-bit length is 1024, and adding 300 gives
        // 1324. That is 0x052C, written high byte first as 0x05, 0x2C.
        assertArrayEquals(new byte[]{0x05, 0x2C}, kh.toByteArray());

        KeyHeader parsed = KeyHeader.parseKeyHeader(kh.toByteArray());
        assertEquals(1, parsed.getReserved());
        assertEquals(300, parsed.getValueLength());
    }

    /** A request as the key manager builds it (access token + command) survives the L2 round trip. */
    @Test
    public void controlRequestRoundTripsThroughL2() {
        L2Payload payload = new L2Payload();
        payload.addKeyPackage(KeyPackage.createAccessTokenKeyPackage(new byte[]{1, 2, 3, 4}));
        payload.addKeyPackage(KeyPackage.createStopControlKeyPackage());
        byte[] wire = L2Package.createControlL2Package(payload.toByteArray()).toByteArray();

        L2Package parsed = L2Package.parseL2Package(wire);
        // A package built by createControlL2Package must not be taken for a ping or notify header.
        assertFalse(L2Header.isPingOrNotifyL2Header(parsed.getHeader()));
        L2Payload parsedPayload = L2Payload.parseL2Payload(parsed.getPayload());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, parsedPayload.getKeyPackage((byte) 0).getKeyValue());
        // The stop-control package is found under type 0x10 and carries no value. Type 0x20 was
        // never added, so looking it up gives null.
        assertTrue(KeyPackage.isKeyPackageValueNull(parsedPayload.getKeyPackage((byte) 0x10)));
        assertNull(parsedPayload.getKeyPackage((byte) 0x20));
    }

    /** A reply whose declared value length runs past the data keeps only the whole packages before it. */
    @Test
    public void truncatedPayloadKeepsWholePackages() {
        // Read as type, two-byte header, value. Type 0x02 has length 1 and holds 0x7F. Type 0x20
        // declares length 5 but only one byte follows, so that package is dropped.
        byte[] data = {0x02, 0x00, 0x01, 0x7F, 0x20, 0x00, 0x05, 0x01};
        L2Payload payload = L2Payload.parseL2Payload(data);
        assertArrayEquals(new byte[]{0x7F}, payload.getKeyPackage((byte) 2).getKeyValue());
        assertNull(payload.getKeyPackage((byte) 0x20));
        // Empty input gives null rather than an exception.
        assertNull(L2Package.parseL2Package(new byte[0]));
    }
}
