/*
 * Pairs an L1Header with a payload, normally a serialized L2 package, and flattens them into the
 * 8-byte header followed by the payload bytes. Factories build data and ping packets whose header
 * CRC and length come from the payload, plus ack and err replies that reuse a given sequence id.
 * The static checks decide whether an incoming packet's CRC holds, whether it is an ack or err,
 * and whether two packets share a sequence id.
 */
package device.keyheader;

import ak.im.blue.intface.ByteArrayConvertible;
import ak.im.utils.ByteConvertUtils;
import ak.crypto.Crc16;

import java.util.Arrays;

/**
 * 消息包
 * L1header: 		为制定数据包的长度，为8个字节。
 * Payload:
 * 数据包的实际内容(L2包)
 * 				
 */
public class Packet implements ByteArrayConvertible{

	/**
	 * 最大的Payload Len，为2089Byte。
	 */
	public static final int MAX_PAYLOAD_LENGTH = 2089;
	
	/**
	 * 包头的内容,L1Header
	 */
	private L1Header header;
	/**
	 * Payload: N Byte. 数据包的实际内容。
	 */	
	private byte[] payload;
	
	
	/**
	 * Private, so instances come only from the static factories.
	 */
	private Packet(){}
	
	/**
	 * The payload is 12 zero bytes while the header's length field and CRC are zero; toByteArray
	 * still appends the payload, giving 20 bytes in all.
	 */
	public static Packet createAckPackage(byte[] sequenceNumber){
		Packet packet = new Packet();
		byte[] payload = new byte[12];
		packet.payload = payload;
		//取消校验，采用固定crc16=0的来制作ack packet
		packet.header = L1Header.createAckL1Header(sequenceNumber,L1Header.createCrc16());
		return packet;
	}
	
	public static Packet createErrPackage(byte[] sequenceNumber){
		Packet packet = new Packet();
		byte[] payload = new byte[12];
		packet.payload = payload;
		//取消校验，采用固定crc16=0的来制作err packet
		packet.header = L1Header.createErrL1Header(sequenceNumber,L1Header.createCrc16());
		return packet;
	}
	
	public static Packet createPackage(){
		return new Packet();
	}
	
	public static Packet createPackage(L2Package l2Package){
		Packet packet  = new Packet();
		byte[] payload = l2Package.toByteArray();
		packet.setHeader(L1Header.createL1Header(payload));
		packet.setPayload(payload);
		return packet;
	}

	public static Packet createPingPackage(){
		byte[] payload = L2Package.createPingL2Package().toByteArray();
		Packet packet = new Packet();
		packet.payload = payload;
		packet.header = L1Header.createL1Header(payload);
		return packet;
	}
	
	/**
	 * p and its header must be non-null. A zero length field passes before any CRC work, and ack
	 * and err packets pass without a CRC match; otherwise the CRC-16 of the payload must equal
	 * header bytes 4-5.
	 */
	public static boolean validationL1Package(Packet p){
		if(ByteConvertUtils.ByteArrayToshort(p.getHeader().getPayloadLength()) == 0){
			return true;
		}
		
		byte[] CRC16 = p.getHeader().getCrc16();
		//计算CRC16
		byte[] aimCRC16 = Crc16.getCRC16(p.getPayload());
		//如果是ack包,则通过。
		if(isL1AckPackage(p)){
			return true;
		}
		//如果是err包，则通过。
		if(isL1ErrPackage(p)){
			return true;
		}
		//crc16 比对
		if(Arrays.equals(aimCRC16, CRC16)){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean isL1AckPackage(Packet p){
		if(p == null){
			return false;
		}
		L1Header header = p.getHeader();
		// Both bits set or both clear counts as neither ack nor err.
		if(header.getErrFlag() == 0 && header.getAckFlag() == 1){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean isL1ErrPackage(Packet p){
		if(p == null){
			return false;
		}
		L1Header header = p.getHeader();
		if(header.getErrFlag() == 1 && header.getAckFlag() == 0){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean isL1PackageSequenceIdSame(Packet src,Packet dis){
		if(src != null && dis != null){
			// Compares the two-byte ids by content, so ids parsed into separate arrays still
			// match.
			return Arrays.equals(src.getHeader().getSequenceId(), dis.getHeader().getSequenceId());
		}else{
			return false;
		}
	}
	
	/**
	 * 判断是否可以包是否满足携带L2包的条件。
	 */
	public static boolean checkPayloadLength(L2Package l2p){
		// Measures by serializing the whole L2 package; the bound of 2089 is inclusive.
		int nL = l2p.toByteArray().length;
		if( nL >= 0 && nL <= MAX_PAYLOAD_LENGTH){
			return true;
		}else{
			return false;
		}
	}
	
	public L1Header getHeader() {
		return header;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setHeader(L1Header header) {
		this.header = header;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
	
	@Override
	public byte[] toByteArray() {
		//L1Header如果不存在，则没有必要有Payload。
		if(header == null){
			return null;
		}
		
		int nPayloadLen = 0;
		int nLen = 0;
		byte[] payload = null;
		// Result length is 8 plus the payload length; with a null payload only the 8 header bytes
		// are returned.
		byte[] hb = header.toByteArray();
		nLen = hb.length;
		
		if(this.payload != null){
			payload = this.payload;
			nPayloadLen = payload.length;
			nLen+=nPayloadLen;
		}		
		byte[] result = new byte[nLen];
		System.arraycopy(hb, 0, result, 0, hb.length);
		if(payload != null)
		{
			System.arraycopy(payload, 0, result, hb.length, payload.length);
		}	
		
		return result;
	}
}
