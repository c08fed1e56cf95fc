/*
 * Sends an akeyid IQ either as a get, whose reply lists names with their akeyid values, or as a
 * set, and parses the reply text. The constructor records the mode in the static isGetType. The
 * provider-built reply later reads that flag to choose how to parse, so the most recently
 * constructed request decides how every later reply is read. The request element has no payload.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class SetAkeyIdIQ extends AkeyIQ{
	private JSONArray results_result;
	private String resultT;
	/**
	 * Static, so all instances share it: the provider's no-argument instance never sets it and
	 * inherits the value from the last constructor call.
	 */
	private static boolean isGetType = false;
	private String userName = null;
	private Map<String, String> result_for_query_map;
	private List<String> namelist;
	private String jid = null;
	private boolean flag;

	public List<String> getNamelist() {
		return namelist;
	}




	public Map<String, String> getResult_for_query_map() {
		return result_for_query_map;
	}




	public String getResult_t() {
		return resultT;
	}




	public SetAkeyIdIQ(String name, String jid, boolean get, boolean flag) {
		super("akeyid", "http://akey.im/protocol/xmpp/iq/setakeyid");
		if (get) {
			setType(Type.get);
		} else {
			setType(Type.set);

		}
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		setFrom(name);
		userName = getUserNameByJid(jid);
		this.jid = jid;
		isGetType = get;
		this.flag = flag;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder buf) {

		buf.append(">");
		
		return buf;
	}

	public String getUserNameByJid(String jid) {
		// Returns the part before the first @, so abc@d gives abc; null stays null, and a string
		// without @ is returned unchanged.
		return jid != null && jid.contains("@") ? jid.split("@")[0] : jid;
	}

	protected void parseResults(XmlPullParser parser) throws Exception {
		try {
			if (!isGetType) {
				resultT = parser.getText();
			} else {

				// In get mode the text must be a JSON array of objects with name and akeyid. An
				// entry that is not an object makes optJSONObject return null, and the catch below
				// absorbs the resulting exception, leaving the list and map filled up to that
				// entry.
				results_result = new JSONArray(parser.getText());// 创建json数组
				result_for_query_map = new HashMap<String, String>();
				namelist = new ArrayList<String>();

				for (int i = 0; i < results_result.length(); i++) {
					String name = results_result.optJSONObject(i).optString(
							"name");
					String akeyid = results_result.optJSONObject(i).optString(
							"akeyid");
					namelist.add(name);
					// The map is keyed by name, so a repeated name keeps its last akeyid while
					// namelist holds it twice.
					result_for_query_map.put(name, akeyid);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SetAkeyIdIQ() {
		super("akeyid", "http://akey.im/protocol/xmpp/iq/setakeyid");

	}

	/**
	 * The new <>akeyid</> IQ provider.
	 */
	public static class SetAkeyIdProvider extends IQProvider {

		public SetAkeyIdProvider() {
			super();
		}

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

			SetAkeyIdIQ setAkeyIdIQ = new SetAkeyIdIQ();
			boolean done = false;

			while (!done) {
				int eventType = parser.next();
				// Each text event re-runs parseResults and replaces the earlier list and map, or
				// resultT in set mode.
				if (eventType == XmlPullParser.TEXT) {
					setAkeyIdIQ.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG
						&& parser.getName().equals("akeyid")) {
					done = true;
				}

			}
			return setAkeyIdIQ;
		}
	}

}
