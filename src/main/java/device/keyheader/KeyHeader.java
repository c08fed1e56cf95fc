/*
 * Models a two-byte header that precedes a key's value bytes: a 6-bit reserved field and a 10-bit
 * value length. The static factories build headers with reserved set to 0 and a length that is
 * either a fixed count or the length of a supplied byte array. parseKeyHeader decodes two received
 * bytes into an instance, and toByteArray encodes an instance back into two bytes with the same
 * bit layout. Instances are mutable through plain setters, and no range check happens until
 * encoding masks the fields.
 */
package device.keyheader;

import ak.im.blue.intface.ByteArrayConvertible;

public class KeyHeader implements ByteArrayConvertible {
    private byte reserved;
    private short valueLength;

    /**
     * Fixed-length factories like this one take no value array; each sets reserved to 0 and a
     * constant length (0, 1, 2, 3, 4, 5, 12 or 32 across this class), and several of them share
     * the same numbers.
     */
    public static KeyHeader createAccessTokenKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 4);
        return kh;
    }

    /**
     * Sets length 0, while createBatteryLevelKeyHeader just below sets 1; the two headers differ
     * only in that length.
     */
    public static KeyHeader createBatteryLevelHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 0);
        return kh;
    }

    public static KeyHeader createBatteryLevelKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 1);
        return kh;
    }

    public static KeyHeader createBlueLightDisplayModeKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 3);
        return kh;
    }

    public static KeyHeader createBuzzerWorkModeKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 3);
        return kh;
    }

    public static KeyHeader createChallengeKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 32);
        return kh;
    }

    /**
     * Factories that take keyValue, like this one, only forward to createKeyHeaderFromKeyValue, so
     * the header length follows the array given and nothing else about the array is used.
     */
    public static KeyHeader createCheckFirmwareFileKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    public static KeyHeader createDeviceNameConfigKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    public static KeyHeader createEnterprisePasswordHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 32);
        return kh;
    }

    public static KeyHeader createFirmwareInfoKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    public static KeyHeader createFirmwareRevisionKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    public static KeyHeader createGreenLightDisplayModeKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 3);
        return kh;
    }

    public static KeyHeader createHardwareRevisionKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    public static KeyHeader createKeyEventKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 0);
        return kh;
    }

    /**
     * A null keyValue throws NullPointerException on .length. The length is cast to short, but
     * only 10 bits survive toByteArray, so the field holds 0 to 1023; a 1024-byte array would
     * encode as length 0 and a 1025-byte array as 1.
     */
    public static KeyHeader createKeyHeaderFromKeyValue(byte[] keyValue) {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) keyValue.length);
        return kh;
    }

    public static KeyHeader createKeySoundSwitchKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 1);
        return kh;
    }

    public static KeyHeader createLogCollectReportKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    public static KeyHeader createLookInfoAndStateKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 0);
        return kh;
    }

    public static KeyHeader createLookupConfigKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 0);
        return kh;
    }

    public static KeyHeader createLowBatteryWarningLimitKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 1);
        return kh;
    }

    public static KeyHeader createManufacturerNameKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 4);
        return kh;
    }

    public static KeyHeader createModelNumberKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 5);
        return kh;
    }

    public static KeyHeader createPassthroughATInstructionKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    public static KeyHeader createPassthroughCommandFrameKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    public static KeyHeader createPassthroughCommandFrameResponseKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    public static KeyHeader createQueryResetLogKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 0);
        return kh;
    }

    public static KeyHeader createReadWriteMcuRequestKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    public static KeyHeader createRedLightDisplayModeKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 3);
        return kh;
    }

    public static KeyHeader createReponseeKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 32);
        return kh;
    }

    public static KeyHeader createRunBlockKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 0);
        return kh;
    }

    /**
     * createSNSetHeader and createSerialNumberKeyHeader both produce reserved 0 with length 12, so
     * their encoded bytes are identical.
     */
    public static KeyHeader createSNSetHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 12);
        return kh;
    }

    public static KeyHeader createSameTimeControlKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 0);
        return kh;
    }

    public static KeyHeader createSerialNumberKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 12);
        return kh;
    }

    public static KeyHeader createSoftwareRevisionKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    /**
     * The only factory with a fixed length of 2.
     */
    public static KeyHeader createStartLogCollectHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 2);
        return kh;
    }

    public static KeyHeader createStartUpdateKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    public static KeyHeader createStopControlKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 0);
        return kh;
    }

    public static KeyHeader createStopLogCollectKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 0);
        return kh;
    }

    public static KeyHeader createSystemIdGetKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    public static KeyHeader createTimeDelayKeyHeader() {
        KeyHeader kh = new KeyHeader();
        kh.setReserved((byte) 0);
        kh.setValueLength((short) 1);
        return kh;
    }

    public static KeyHeader createWriteEndKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    public static KeyHeader createWriteFileBlockKeyHeader(byte[] keyValue) {
        return createKeyHeaderFromKeyValue(keyValue);
    }

    // Layout: 6 reserved bits, then a 10-bit value length spanning both bytes.
    public static KeyHeader parseKeyHeader(byte[] data) {
        KeyHeader kh = new KeyHeader();
        // data must hold at least two bytes or indexing throws. Widening to short sign-extends
        // bytes at 0x80 and above, but the masks below drop the extra bits, so for data[0] = 0xFF
        // reserved is (0xFF & 252) >> 2 = 63.
        short tmp = (short) data[0];
        kh.setReserved((byte) ((tmp & 252) >> 2));
        // Worked example: bytes 0x01, 0x2C give ((0x01 & 3) << 8) = 256 ORed with 0x2C & 255 = 44,
        // so valueLength = 300 and reserved = 0; the & 255 keeps data[1] unsigned, so 0x80 reads
        // as 128, not -128.
        kh.setValueLength((short) ((short) (((tmp & 3) << 8)) | (short) (data[1] & 255)));
        return kh;
    }

    public byte getReserved() {
        return this.reserved;
    }

    public short getValueLength() {
        return this.valueLength;
    }

    public void setReserved(byte reserved) {
        this.reserved = reserved;
    }

    /**
     * Accepts any short, including negatives or values above 1023; only toByteArray narrows it.
     */
    public void setValueLength(short valueLength) {
        this.valueLength = valueLength;
    }

    public byte[] toByteArray() {
        byte[] result = new byte[]{(byte) 0, (byte) 0};
        // Only the low 6 bits of reserved are kept and shifted into the top of the first byte, so
        // reserved 64 encodes like 0.
        result[0] = (byte) (result[0] | ((this.reserved & 63) << 2));
        // Bits 8 and 9 of valueLength (mask 768) land in the low two bits of the first byte; for
        // valueLength 300 that is 256 >> 8 = 1, giving bytes 0x01, 0x2C, which parseKeyHeader
        // reads back as 300.
        result[0] = (byte) (result[0] | ((this.valueLength & 768) >> 8));
        result[1] = (byte) (result[1] | (this.valueLength & 255));
        return result;
    }

    /**
     * Returns a new two-byte zero array, the same bytes toByteArray yields for reserved 0 and
     * length 0, without building an instance.
     */
    public static byte[] createKeyHeader() {
        return new byte[]{(byte) 0, (byte) 0};
    }
}
