/*
 * Builds the small key records that fill the payload of an L2 package: a one-byte key, a two-byte
 * KeyHeader and an optional value. Each static factory creates an empty instance and sets the key
 * byte to a constant. It then picks a KeyHeader factory, some fixed and some computed from the
 * value bytes, and stores the caller's value array as is. toByteArray lays these out as key, the
 * first two header bytes, then the value, so the header must be set before serializing.
 * isKeyPackageValueNull lets callers treat a missing package and a missing or empty value alike.
 */
package device.keyheader;

/**
 * 用于L2的数据包，用于填充payload字段。
 * 
 *	key						：	1byts
 *	value					：
 */
public class KeyPackage {
	
	/**
	 * key值
	 * 0:AccessToken包
	 */
	private byte key;
	/**
	 * header信息，总共有两个字节
	 */
	private KeyHeader header;
	/**
	 * key对应的数据值，如果不需要数据值，则不用填写。
	 */
	private byte keyValue[];
	
	/**
	 * Key 0x0 with the caller's array stored by reference, so changes the caller makes to keyvalue
	 * after this call still show up in toByteArray; the same holds for every factory below that
	 * takes a value.
	 */
	public static KeyPackage createAccessTokenKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x0;
		keypackage.header = keypackage.header.createAccessTokenKeyHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Takes no value: keyValue is null, so toByteArray yields exactly three bytes, the key 0x43
	 * followed by two header bytes.
	 */
	public static KeyPackage createBatteryLevelKeyPackage(){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x43;
		keypackage.header = keypackage.header.createBatteryLevelHeader();
		keypackage.keyValue = null;
		return keypackage;
	}
	
	/**
	 * The header comes from KeyHeader.createKeyHeaderFromKeyValue, so it depends on the value
	 * passed in rather than being fixed; the check-firmware-file, write-end and write-file-block
	 * factories use the same helper.
	 */
	public static KeyPackage createBleNameConfigKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		// Key 0x30 is also set by the buzzer-work-mode and firmware-revision factories, so the key
		// byte alone does not tell which factory built a package.
		keypackage.key = 0x30;
		keypackage.header = KeyHeader.createKeyHeaderFromKeyValue(keyvalue);
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Key 0x22, shared with the hardware-revision and key-sound-switch factories; the header
	 * factory takes no arguments, so the header does not depend on keyvalue.
	 */
	public static KeyPackage createBlueLightDisplayModeKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x22;
		keypackage.header = KeyHeader.createBlueLightDisplayModeKeyHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Same key 0x30 as the BLE-name factory, but here the header is fixed rather than built from
	 * the value.
	 */
	public static KeyPackage createBuzzerWorkModeKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x30;
		keypackage.header = KeyHeader.createBuzzerWorkModeKeyHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Key 0x1 is shared with the firmware-info and time-delay factories; the header here is fixed.
	 */
	public static KeyPackage createChallengeKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x1;
		keypackage.header = KeyHeader.createChallengeKeyHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Key 0x11, also used by createStopLogCollectKeyPackage, which carries no value.
	 */
	public static KeyPackage createCheckFirmwareFileKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x11;
	
		keypackage.header = KeyHeader.createKeyHeaderFromKeyValue(keyvalue);
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Both the header factory and the package receive keyvalue, so the header is computed from the
	 * value given.
	 */
	public static KeyPackage createDeviceNameConfigKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x20;
		keypackage.header = KeyHeader.createDeviceNameConfigKeyHeader(keyvalue);
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	public static KeyPackage createEnterprisePasswordKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x20;
		keypackage.header = KeyHeader.createEnterprisePasswordHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Key 0x1 like the challenge factory, but the header is computed from keyvalue instead of
	 * being fixed.
	 */
	public static KeyPackage createFirmwareInfoKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x1;
		keypackage.header = KeyHeader.createFirmwareInfoKeyHeader(keyvalue);
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Key 0x30 with a header computed from the revision bytes passed in.
	 */
	public static KeyPackage createFirmwareRevisionKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x30;
		keypackage.header = KeyHeader.createFirmwareRevisionKeyHeader(keyvalue);
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Key 0x21, shared with the low-battery-limit and serial-number factories; fixed header.
	 */
	public static KeyPackage createGreenLightDisplayModeKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x21;
		keypackage.header = KeyHeader.createGreenLightDisplayModeKeyHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	public static KeyPackage createHardwareRevisionKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x22;
		keypackage.header = KeyHeader.createHardwareRevisionKeyHeader(keyvalue);
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Key 0x10 is the most reused key in this class: key event, lookup config, manufacturer name,
	 * both passthrough factories, query reset log, read-write MCU request, SN set, start log
	 * collect, stop control and write end all set it.
	 */
	public static KeyPackage createKeyEventKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x10;
		keypackage.header = KeyHeader.createKeyEventKeyHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	public static KeyPackage createKeySoundSwitchKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x22;
		keypackage.header = KeyHeader.createKeySoundSwitchKeyHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Key 0x12 with a header computed from the report bytes.
	 */
	public static KeyPackage createLogCollectReportKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x12;
		keypackage.header = KeyHeader.createLogCollectReportKeyHeader(keyvalue);
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * No value: key 0x41 with a fixed header, serialized as three bytes.
	 */
	public static KeyPackage createLookInfoAndStateKeyPackage(){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x41;
		keypackage.header = KeyHeader.createLookInfoAndStateKeyHeader();
		keypackage.keyValue = null;
		return keypackage;
	}
	
	/**
	 * No value, so the package is three bytes: key 0x10 and two fixed header bytes.
	 */
	public static KeyPackage createLookupConfigKeyPackage(){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x10;
		keypackage.header = KeyHeader.createLookupConfigKeyHeader();
		keypackage.keyValue = null;
		return keypackage;
	}
	
	public static KeyPackage createLowBatteryWarningLimitKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x21;
		keypackage.header = KeyHeader.createLowBatteryWarningLimitKeyHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	public static KeyPackage createManufacturerNameKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x10;
		keypackage.header = KeyHeader.createManufacturerNameKeyHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	public static KeyPackage createModelNumberKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x20;
		keypackage.header = KeyHeader.createModelNumberKeyHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * 传输AT指令用
	 */
	public static KeyPackage createPassthroughATInstructionKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x10;
		// The header is built from the AT instruction bytes themselves, as with the two
		// command-frame passthrough factories below.
		keypackage.header = KeyHeader.createPassthroughATInstructionKeyHeader(keyvalue);
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	public static KeyPackage createPassthroughCommandFrameKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x10;
		keypackage.header = KeyHeader.createPassthroughCommandFrameKeyHeader(keyvalue);
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	public static KeyPackage createPassthroughCommandFrameResponseKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x20;
		keypackage.header = KeyHeader.createPassthroughCommandFrameResponseKeyHeader(keyvalue);
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * keyValue is not assigned here and stays at its default null, which toByteArray and
	 * isKeyPackageValueNull treat the same as an explicit null; createRunBlockKeyPackage does the
	 * same.
	 */
	public static KeyPackage createQueryResetLogKeyPackage(){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x10;
		keypackage.header = KeyHeader.createQueryResetLogKeyHeader();
		return keypackage;
	}
	
	public static KeyPackage createReadWriteMcuRequestKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x10;
		keypackage.header = KeyHeader.createReadWriteMcuRequestKeyHeader(keyvalue);
		keypackage.keyValue =keyvalue;
		return keypackage;
	}
	
	/**
	 * Key 0x20 instead of the request's 0x10; the header comes from the same KeyHeader factory as
	 * the request, computed from the value passed in.
	 */
	public static KeyPackage createReadWriteMcuResponseKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x20;
		keypackage.header = KeyHeader.createReadWriteMcuRequestKeyHeader(keyvalue);
		keypackage.keyValue =keyvalue;
		return keypackage;
	}
	
	public static KeyPackage createRedLightDisplayModeKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x20;
		keypackage.header = KeyHeader.createRedLightDisplayModeKeyHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Key 0x2, the same key byte createWriteFileBlockKeyPackage uses.
	 */
	public static KeyPackage createReponseKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x2;
		keypackage.header = KeyHeader.createReponseeKeyHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	public static KeyPackage createRunBlockKeyPackage(){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x31;
		keypackage.header = KeyHeader.createRunBlockKeyHeader();
		return keypackage;
	}
	
	public static KeyPackage createSNSetKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x10;
		keypackage.header = KeyHeader.createSNSetHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Key 0x31 with no value, shared with the run-block and software-revision factories.
	 */
	public static KeyPackage createSameTimeControlKeyPackage(){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x31;
		keypackage.header = KeyHeader.createSameTimeControlKeyHeader();;
		keypackage.keyValue = null;
		return keypackage;
	}
	
	public static KeyPackage createSerialNumberKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x21;
		keypackage.header = KeyHeader.createSerialNumberKeyHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	public static KeyPackage createSoftwareRevisionKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x31;
		keypackage.header = KeyHeader.createSoftwareRevisionKeyHeader(keyvalue);
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	public static KeyPackage createStartLogCollectKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x10;
		keypackage.header = KeyHeader.createStartLogCollectHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Key 0x20 with the header taken from the read-write MCU request helper and computed from
	 * keyvalue.
	 */
	public static KeyPackage createStartUpdateKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x20;
		keypackage.header = KeyHeader.createReadWriteMcuRequestKeyHeader(keyvalue);
		keypackage.keyValue =keyvalue;
		return keypackage;
	}
	
	public static KeyPackage createStopControlKeyPackage(){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x10;
		keypackage.header = KeyHeader.createStopControlKeyHeader();
		keypackage.keyValue = null;
		return keypackage;
	}
	
	/**
	 * Key 0x11 like the check-firmware-file factory, but with no value.
	 */
	public static KeyPackage createStopLogCollectKeyPackage(){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x11;
		keypackage.header = KeyHeader.createStopLogCollectKeyHeader();
		keypackage.keyValue = null;
		return keypackage;
	}
	
	/**
	 * Key 0x42 with a header computed from keyvalue.
	 */
	public static KeyPackage createSystemIdGetKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x42;
		keypackage.header = KeyHeader.createSystemIdGetKeyHeader(keyvalue);
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	public static KeyPackage createTimeDelayKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x1;
		keypackage.header = KeyHeader.createTimeDelayKeyHeader();
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	public static KeyPackage createWriteEndKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x10;
		keypackage.header = KeyHeader.createKeyHeaderFromKeyValue(keyvalue);
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * Key 0x2 with a header computed from the block bytes.
	 */
	public static KeyPackage createWriteFileBlockKeyPackage(byte[] keyvalue){
		KeyPackage keypackage = new KeyPackage();
		keypackage.key = 0x2;
		keypackage.header = KeyHeader.createKeyHeaderFromKeyValue(keyvalue);
		keypackage.keyValue = keyvalue;
		return keypackage;
	}
	
	/**
	 * True for a null package, a null value or a zero-length value; kp is tested first, so a null
	 * argument never reaches getKeyValue.
	 */
	public static boolean isKeyPackageValueNull(KeyPackage kp){
		return kp == null || kp.getKeyValue() == null || kp.getKeyValue().length == 0;
	}
	
	


	public KeyHeader getHeader() {
		return header;
	}

	public byte getKey() {
		return key;
	}
	/**
	 * Returns the stored array itself, not a copy, so writes into it change what toByteArray
	 * produces.
	 */
	public byte[] getKeyValue() {
		return keyValue;
	}

	public void setHeader(KeyHeader header) {
		this.header = header;
	}

	public void setKey(byte key) {
		this.key = key;
	}

	public void setKeyValue(byte[] keyValue) {
		this.keyValue = keyValue;
	}
	
	/**
	 * Output is 3 plus the value length: for key 0x10 with a 4-byte value the result is 7 bytes,
	 * index 0 the key, 1-2 the header, 3-6 the value. header must be set first; every factory here
	 * sets it.
	 */
	public byte[] toByteArray(){
		byte[] result = null;
		result = new byte[3+(keyValue==null?0:keyValue.length)];
		result[0]= key;
		byte[] keyHeaderByte = header.toByteArray();
		// Only indexes 0 and 1 of the header's array are used, matching the two header bytes at
		// offsets 1 and 2.
		result[1] = keyHeaderByte[0];
		result[2] = keyHeaderByte[1];
		
		if(keyValue != null){
			// The value starts at offset 3, right after key and header; i-3 maps each output slot
			// back to the value index.
			for(int i=3;i<keyValue.length+3;i++){
				result[i]=keyValue[i-3];
			}
		}
		return result;
	}
	
}
