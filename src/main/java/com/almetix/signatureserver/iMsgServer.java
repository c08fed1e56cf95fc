/*
 * Builds and reads line-based field packets: callers set fields with SetMsgByName, take the bytes
 * from MsgVariant(), parse a reply with MsgVariant(byte[]), then read fields and MsgError. Parsing
 * adds to the shared field map and error rather than replacing them, so MsgTextClear and
 * MsgErrorClear reset them between exchanges.
 */
package com.almetix.signatureserver;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named-field message SignatureServer posts to the signature server and reads back.
 * A packet is UTF-8 text: one field a line, "NAME=value", with CR, LF, '%' and '=' in values
 * written as %0D, %0A, %25, %3D. A reply that does not parse, or that carries an "ERROR" field,
 * sets the message error (MsgError/getError).
 */
public class iMsgServer {
	/**
	 * Insertion order decides the line order; setting a name again changes its value but keeps its
	 * place.
	 */
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private String error = "";

	public void SetMsgByName(String name, String value) {
		fields.put(name, value == null ? "" : value);
	}

	/** The field's value, or "" when the message has no such field. */
	public String GetMsgByName(String name) {
		String value = fields.get(name);
		return value == null ? "" : value;
	}

	/** The packet of the fields set so far. */
	public byte[] MsgVariant() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			sb.append(e.getKey()).append('=').append(escape(e.getValue())).append("\r\n");
		}
		try {
			return sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads the fields of a packet received from the server. */
	public void MsgVariant(byte[] packet) {
		String text;
		try {
			text = new String(packet, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		for (String line : text.split("\r?\n")) {
			if (line.isEmpty()) {
				continue;
			}
			int eq = line.indexOf('=');
			// -1 means no '=' and 0 an empty name; fields read before the bad line stay set.
			if (eq <= 0) {
				error = "bad packet line: " + line;
				return;
			}
			fields.put(line.substring(0, eq), unescape(line.substring(eq + 1)));
		}
		if (fields.containsKey("ERROR")) {
			error = fields.get("ERROR");
		}
	}

	public void MsgTextClear() {
		fields.clear();
	}

	public void MsgErrorClear() {
		error = "";
	}

	/** "" when the last packet read was fine, else what was wrong with it. */
	public String MsgError() {
		return error;
	}

	public String getError() {
		return error;
	}

	private static String escape(String v) {
		// '%' goes first so later escapes are not escaped again: "a=b" becomes "a%3Db", not
		// "a%253Db".
		return v.replace("%", "%25").replace("\r", "%0D").replace("\n", "%0A").replace("=", "%3D");
	}

	private static String unescape(String v) {
		// "%25" goes last so an escaped literal "%3D", sent as "%253D", reads back as "%3D", not
		// "=".
		return v.replace("%0D", "\r").replace("%0A", "\n").replace("%3D", "=").replace("%25", "%");
	}
}
