/*
 * Frames a command as a one-byte L2Header followed by raw payload bytes. The create factories fix
 * the command id for each kind of command, parseL2Package splits received bytes back into header
 * and payload, and toByteArray joins them for sending. The payload bytes are laid out as L2Payload
 * describes.
 */
package device.keyheader;

import ak.im.blue.intface.ByteArrayConvertible;

import java.util.Arrays;

/**
 * L2包，放在L1包的payload中
 *	L2Header	：	命令类型
 *	Payload		：	N byte，由KeyPackage组成（见L2Payload）
 */
public class L2Package implements ByteArrayConvertible {

	private L2Header header;
	private byte[] payload;

	/**
	 * The payload array is stored as given, not copied, so later changes to it show in
	 * toByteArray.
	 */
	private static L2Package createL2Package(byte commandId, byte[] payload) {
		L2Package l2Package = new L2Package();
		l2Package.header = L2Header.createL2Header(commandId);
		l2Package.payload = payload;
		return l2Package;
	}

	public static L2Package createAuthenticationL2Package(byte[] payload) {
		return createL2Package(L2Header.AUTHENTICATION, payload);
	}

	public static L2Package createControlL2Package(byte[] payload) {
		return createL2Package(L2Header.CONTROL, payload);
	}

	public static L2Package createParameterConfigL2Package(byte[] payload) {
		return createL2Package(L2Header.PARAMETER_CONFIG, payload);
	}

	public static L2Package createDeviceInfoL2Package(byte[] payload) {
		return createL2Package(L2Header.DEVICE_INFO, payload);
	}

	public static L2Package createFactorySetL2Package(byte[] payload) {
		return createL2Package(L2Header.FACTORY_SET, payload);
	}

	public static L2Package createMaintenanceOrTestL2Package(byte[] payload) {
		return createL2Package(L2Header.MAINTENANCE_OR_TEST, payload);
	}

	public static L2Package createResetLogL2Package(byte[] payload) {
		return createL2Package(L2Header.RESET_LOG, payload);
	}

	public static L2Package createAtPassthroughL2Package(byte[] payload) {
		return createL2Package(L2Header.AT_PASSTHROUGH, payload);
	}

	public static L2Package createPassthroughL2Package(byte[] payload) {
		return createL2Package(L2Header.PASSTHROUGH, payload);
	}

	public static L2Package createMcuReadWriteL2Package(byte[] payload) {
		return createL2Package(L2Header.MCU_READ_WRITE, payload);
	}

	public static L2Package createFirmwareUpdateL2Package(byte[] payload) {
		return createL2Package(L2Header.FIRMWARE_UPDATE, payload);
	}

	/**
	 * 心跳包：ping命令，没有payload
	 */
	public static L2Package createPingL2Package() {
		// An empty array rather than null, though toByteArray writes the same single header byte
		// for both.
		return createL2Package(L2Header.PING_OR_NOTIFY, new byte[0]);
	}

	/**
	 * The header, then the rest as payload. Null or too short for a header gives null.
	 */
	public static L2Package parseL2Package(byte[] data) {
		L2Header header = L2Header.parseL2Header(data);
		if (header == null) {
			return null;
		}
		L2Package l2Package = new L2Package();
		l2Package.header = header;
		// Copies from just past the header, so one byte of data gives an empty payload, never
		// null; e.g. {0x0C} parses as PING_OR_NOTIFY with a payload of length 0.
		l2Package.payload = Arrays.copyOfRange(data, L2Header.LENGTH, data.length);
		return l2Package;
	}

	public L2Header getHeader() {
		return header;
	}

	public byte[] getPayload() {
		return payload;
	}

	/**
	 * Replaces the payload reference only; the header keeps its command id.
	 */
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	@Override
	public byte[] toByteArray() {
		byte[] hb = header.toByteArray();
		// A null payload, as setPayload(null) can leave, is written as zero bytes after the
		// header.
		int payloadLength = payload == null ? 0 : payload.length;
		byte[] result = new byte[hb.length + payloadLength];
		System.arraycopy(hb, 0, result, 0, hb.length);
		if (payload != null) {
			System.arraycopy(payload, 0, result, hb.length, payloadLength);
		}
		return result;
	}
}
