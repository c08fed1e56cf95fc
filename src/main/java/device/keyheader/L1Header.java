/*
 * Models the fixed 8-byte link header placed before a packet payload: magic, a flag byte packing
 * err, ack, version and reserved bits, a two-byte payload length, a two-byte CRC-16 and a two-byte
 * sequence id. createL1Header builds a data header from a payload, while createAckL1Header and
 * createErrL1Header build zero-length headers that carry a given sequence id and CRC.
 * parseL1Header turns received bytes back into fields, ValidationL1Header checks them, and
 * toByteArray packs the fields into the wire layout.
 */
package device.keyheader;

import ak.im.blue.intface.ByteArrayConvertible;
import ak.im.sdk.manager.BleProtocolStack;
import ak.im.utils.ByteConvertUtils;
import ak.crypto.Crc16;

import java.util.Arrays;

/**
 * 8 bit Byte
 * 	0：Magic：	Default 0xAB
 * 
 *  1：Flag
 *	6-7：reserved
 *	5:	Err flag
 *	4:	ACK flag
 *	0-3： Version
 *
 *  2：Payload length 
 *	3：Payload length
 *
 *	4：CRC-16
 *	5：CRC-16
 *
 *  6：Packet sequence ID
 *	7：Packet sequence ID
 *
 */

public class L1Header implements ByteArrayConvertible{
	/**
	 * 0：Magic：	Default 0xAB
	 */
	private byte magic;
	/**
	 * 		bit：6-7		Not in use
	 * 1：	bit：5			Err flag	
	 *		Bit：4			ACK flag	
	 * 		bit：0-3       	Version 协议版本号(默认为0x00)
	 */
	private byte reserved;
	/**
	 * Each flag is meant to hold 0 or 1 and the version its low four bits; the setters accept any
	 * byte, and toByteArray masks each back to its width.
	 */
	private byte errFlag;
	private byte ackFlag;
	private byte version;
	
	/**
	 * 2：Payload length 			
	 * 3：Payload length     		
	 * Payload length 范围 0 to Max Payload size 
	 */
	private byte[] payloadLength;
	/**
	 * 4：CRC-16
	 * 5：CRC-16
	 *1、	owned Payload 进行 CRC16 校验，生成 CRC
	 *2、	Ack and Err Packet 则不设置16验证。
	 *3、	如果payload=0，不计算crc，永远true
	 *4、	如果 flag ACK，ERR 不校验，一律true
	 */
	private byte[] crc16;
	/**
	 * Char 6：Packet sequence ID
	 * Char 7：Packet sequence ID		
	 */
	private byte[] sequenceId;
	
	
	/**
	 * Each call invokes nextSequenceId on the shared BleProtocolStack instance, so headers built
	 * this way take their id from that one source.
	 */
	public static L1Header createL1Header(byte[] payload){
		L1Header header = new L1Header();
		header.setMagic((byte)0xAB);
		header.setReserved((byte)0);
		header.setErrFlag((byte)0);
		header.setAckFlag((byte)0);
		header.setVersion((byte)0);
		header.setSequenceId(ByteConvertUtils.shortToByteArray
				(BleProtocolStack.getInstance().nextSequenceId()));
		// The CRC covers only the payload bytes, never the header; Packet.validationL1Package
		// recomputes it the same way on receipt.
		header.setCrc16(Crc16.getCRC16(payload));
		// toByteArray writes the length only when this array has exactly two bytes; any other
		// length leaves bytes 2-3 zero.
		header.setPayloadLength(ByteConvertUtils.intToByteArray(payload.length));
		return header;
	}
	/**
	 * Err bit 1, ack bit 0, and a length field of two zero bytes; the sequence id passed in goes
	 * unchanged into bytes 6-7, which Packet.isL1PackageSequenceIdSame compares.
	 */
	public static L1Header createErrL1Header(byte[] sequenceNumber,byte[] crc16r){
		L1Header header = new L1Header();
		header.setMagic((byte)0xAB);
		header.setReserved((byte)0);
		header.setErrFlag((byte)1);
		header.setAckFlag((byte)0);
		header.setVersion((byte)0);
		header.setPayloadLength(createPayloadLength());
		header.setCrc16(crc16r);
		header.setSequenceId(sequenceNumber);
		return header;
	}
	
	/**
	 * Ack bit 1 and err bit 0, the exact combination Packet.isL1AckPackage tests for.
	 */
	public static L1Header createAckL1Header(byte[] sequenceId,byte[] crc16){
		L1Header header = new L1Header();
		header.setMagic((byte)0xAB);
		header.setReserved((byte)0);
		header.setErrFlag((byte)0);
		header.setAckFlag((byte)1);
		header.setVersion((byte)0);
		header.setPayloadLength(createPayloadLength());
		header.setCrc16(crc16);
		header.setSequenceId(sequenceId);
		return header;
	}
	
	
	
	/**
	 * Parses first and rejects at the first failed check; any array of 8 or more bytes is judged
	 * by its first 8 only.
	 */
	public static boolean ValidationL1Header(byte[] headerByte){
		
		if(headerByte==null){
			return false;
		}
		L1Header header = L1Header.parseL1Header(headerByte);
		//too short to hold a header
		if(header == null){
			return false;
		}
		//check magic
		if(header.getMagic()!=(byte)0xAB){
			return false;
		}
		//check err flag 1
		if(header.getErrFlag()<0||1<header.getErrFlag()){
			return false;
		}
		//check ack flag 1
		if(header.getAckFlag()<0||1<header.getAckFlag()){
			return false;
		}
		//check version 1
		if(header.getVersion() > 0){
			return false;
		}
		//check sequence id
		if(header.getSequenceId()[0] == 0 && header.getSequenceId()[1] == 0){
			return false;
		}
		//check packet payload length
		if(ByteConvertUtils.ByteArrayToshort(header.getPayloadLength())>Packet.MAX_PAYLOAD_LENGTH
				||ByteConvertUtils.ByteArrayToshort(header.getPayloadLength())<0){
			return false;
		}
		return true;
	
	}
	
	public static byte[] createPayloadLength(){
		return new byte[2];
	}
	
	
	/**
	 * Returns null for null or fewer than 8 bytes; bytes past index 7 are ignored, so a whole
	 * received packet can be passed.
	 */
	public static L1Header parseL1Header(byte[] headerByte){
		if(headerByte==null||headerByte.length<8){
			return null;
		}else{
			/*
			 * headerByte[0]:	Magic：	Default 0xAB
			 * headerByte[1]:	reserved(6-7);	Err flag(5);	Ack flag(4);	version(0-3)
			 * 
			 */
			L1Header header = new L1Header();
			header.setMagic(headerByte[0]);
			
			// Reserved keeps bits 6-7 at their original positions, as a value such as 0x40 or
			// 0xC0, rather than shifted down to 0..3.
			byte reserved = (byte) (headerByte[1]&0xC0);
			header.setReserved(reserved);
			
			// Example: flag byte 0x31 gives err 1, ack 1 and version 1; the mask is applied after
			// int promotion, so the result is non-negative before the shift.
			byte err = (byte) ((headerByte[1]&0x20)>>5);
			header.setErrFlag(err);
			
			byte ack = (byte) ((headerByte[1]&0x10)>>4);
			header.setAckFlag(ack);
			
			byte version = (byte)(headerByte[1]&0xF);
			header.setVersion(version);
			byte[] payloadLength = createPayloadLength();
			
			payloadLength[0]=headerByte[2];
			payloadLength[1]=headerByte[3];
			header.setPayloadLength(payloadLength);
			
			byte[] crc16 = createCrc16();
			crc16[0] = headerByte[4];
			crc16[1] = headerByte[5];
			header.setCrc16(crc16);
			
			byte[] sequenceId = createSequenceId();
			sequenceId[0]=headerByte[6];
			sequenceId[1]=headerByte[7];
			header.setSequenceId(sequenceId);
			
			return header;
		}
	}
	
	public static byte[] createSequenceId(){
		return new byte[2];
	}
	
	public static byte[] createCrc16(){
		return new byte[2];
	}
	
	public byte getAckFlag() {
		return ackFlag;
	}
	public byte[] getCrc16() {
		return crc16;
	}
	public byte getErrFlag() {
		return errFlag;
	}
	public byte getMagic() {
		return magic;
	}
	public byte[] getPayloadLength() {
		return payloadLength;
	}
	public byte getReserved() {
		return reserved;
	}
	public byte[] getSequenceId() {
		return sequenceId;
	}
	public byte getVersion() {
		return version;
	}
	public void setAckFlag(byte ackFlag) {
		this.ackFlag = ackFlag;
	}
	public void setCrc16(byte[] crc16) {
		this.crc16 = crc16;
	}
	public void setErrFlag(byte errFlag) {
		this.errFlag = errFlag;
	}
	public void setMagic(byte magic) {
		this.magic = magic;
	}
	public void setPayloadLength(byte[] payloadLength) {
		this.payloadLength = payloadLength;
	}

	public void setReserved(byte reserved) {
		this.reserved = reserved;
	}

	public void setSequenceId(byte[] sequenceId) {
		this.sequenceId = sequenceId;
	}

	public void setVersion(byte version) {
		this.version = version;
	}
	
	@Override
	public byte[] toByteArray() {
		// Fields left null or not two bytes long stay zero in the output; an ack header from
		// createAckL1Header packs flag byte 0x10 and an err header 0x20.
		byte[] result = new byte[8];
		result[0]= magic;
		result[1] = (byte)((errFlag & 0x01)<<5);
		result[1] |= (byte)((ackFlag & 0x01)<<4);
		result[1] |= (byte)(version & 0x0F);
		result[1] |= (byte)((reserved & 0x03)<<6);
		
		if(payloadLength != null && payloadLength.length == 2){
			result[2] = payloadLength[0];
			result[3] = payloadLength[1];
		}
		
		if(crc16 != null && crc16.length == 2){
			result[4] = crc16[0];
			result[5] = crc16[1];
		}
		
		if(sequenceId != null && sequenceId.length == 2){
			result[6] = sequenceId[0];
			result[7] = sequenceId[1];
		}
		return result;
	}
	@Override
	public String toString() {
		return "L1Header [magic=" + magic + ", reserved=" + reserved + ", errFlag=" + errFlag + ", ackFlag=" + ackFlag
				+ ", version=" + version + ", payloadLength=" + Arrays.toString(payloadLength) + ", crc16="
				+ Arrays.toString(crc16) + ", sequenceId=" + Arrays.toString(sequenceId) + "]";
	}
	

	
}
