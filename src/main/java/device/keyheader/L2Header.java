/*
 * Wraps the one-byte command id that starts every L2 packet: createL2Header builds one to send,
 * parseL2Header reads one from received bytes, and the is...L2Header predicates classify a parsed
 * header. toByteArray writes the id back as a single byte, so a header built from a byte parses
 * back to the same id.
 */
package device.keyheader;

import ak.im.blue.intface.ByteArrayConvertible;

/**
 * L2包头，1个字节
 *	0：Command ID  命令类型（认证、控制、参数配置、设备信息、日志、透传、固件升级、ping/通知、反馈...）
 *
 * The key's own command id values are not in this code base; the ids below only tell the kinds
 * apart and must be replaced by the device's values to talk to a real key.
 */
public class L2Header implements ByteArrayConvertible {

	public static final byte AUTHENTICATION = 0x01;
	public static final byte CONTROL = 0x02;
	public static final byte PARAMETER_CONFIG = 0x03;
	public static final byte DEVICE_INFO = 0x04;
	public static final byte FACTORY_SET = 0x05;
	public static final byte MAINTENANCE_OR_TEST = 0x06;
	public static final byte RESET_LOG = 0x07;
	public static final byte AT_PASSTHROUGH = 0x08;
	public static final byte PASSTHROUGH = 0x09;
	public static final byte MCU_READ_WRITE = 0x0A;
	public static final byte FIRMWARE_UPDATE = 0x0B;
	public static final byte PING_OR_NOTIFY = 0x0C;
	public static final byte FEEDBACK = 0x0D;

	/**
	 * Bytes the header takes; L2Package.parseL2Package also uses it as the offset where the
	 * payload starts.
	 */
	public static final int LENGTH = 1;

	private byte commandId;

	public static L2Header createL2Header(byte commandId) {
		L2Header header = new L2Header();
		header.setCommandId(commandId);
		return header;
	}

	/**
	 * Fewer than LENGTH bytes gives null.
	 */
	public static L2Header parseL2Header(byte[] data) {
		// Only the first byte is read; any bytes after it are left to the caller.
		if (data == null || data.length < LENGTH) {
			return null;
		}
		return createL2Header(data[0]);
	}

	/**
	 * A null header, as parseL2Header returns for short data, matches no command, so the
	 * predicates can take its result directly.
	 */
	private static boolean isCommand(L2Header header, byte commandId) {
		return header != null && header.getCommandId() == commandId;
	}

	public static boolean isAuthenticationL2Header(L2Header header) {
		return isCommand(header, AUTHENTICATION);
	}

	public static boolean isParameterConfigL2Header(L2Header header) {
		return isCommand(header, PARAMETER_CONFIG);
	}

	public static boolean isDeviceInfoL2Header(L2Header header) {
		return isCommand(header, DEVICE_INFO);
	}

	public static boolean isMaintenanceOrTestL2Header(L2Header header) {
		return isCommand(header, MAINTENANCE_OR_TEST);
	}

	public static boolean isResetLogL2Header(L2Header header) {
		return isCommand(header, RESET_LOG);
	}

	public static boolean isPassthroughL2Header(L2Header header) {
		return isCommand(header, PASSTHROUGH);
	}

	public static boolean isPingOrNotifyL2Header(L2Header header) {
		return isCommand(header, PING_OR_NOTIFY);
	}

	public static boolean isFeedbackL2Header(L2Header header) {
		return isCommand(header, FEEDBACK);
	}

	public byte getCommandId() {
		return commandId;
	}

	public void setCommandId(byte commandId) {
		this.commandId = commandId;
	}

	@Override
	public byte[] toByteArray() {
		return new byte[]{commandId};
	}
}
