/*
 * Sends a get IQ that searches users by a key and turns the reply into a list of ContactInfo. The
 * key is wrapped as a JSON object in a req element. The reply text is a JSON array whose objects
 * supply name, akeyid, nick and friend. One public constructor also sets the sender and the other
 * does not. The no-argument constructor serves the provider, which feeds each text node inside the
 * user element to parseResults.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class UserSearchIQ extends AkeyIQ
{
	private String key = null;
	private List<ContactInfo> asimIdAndPhoneNumbers = null;
	private JSONArray results;

	public UserSearchIQ(String local, String key)
	{
		super("user", "http://akey.im/protocol/xmpp/iq/user#search");
		setType(Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		setFrom(local);
		this.key = key;
	}

	public List<ContactInfo> getAsimIdAndPhoneNumbers()
	{
		return asimIdAndPhoneNumbers;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf)
	{
		buf.append(">");

		JSONObject jsonObject = new JSONObject();
		try {
			// Putting a null value removes the entry in org.json, so a null key makes the request
			// carry the empty object {}.
			jsonObject.put("key", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		buf.optElement("req", jsonObject.toString());

		return buf;
	}

	public String getUserNameByJid(String jid)
	{

		// Takes the part before the first @, so abc@d gives abc and a value without @ comes back
		// whole; jid must not be null.
		return jid.split("@")[0];
	}

	protected void parseResults(XmlPullParser parser) throws Exception
	{
		try
		{
			// Text that is not a JSON array throws here, before the list is replaced, so the catch
			// only prints and the previous list stays.
			results = new JSONArray(parser.getText());// 创建json数组
			Log.i("AsimIDForSearchExtension",
					"result_for_query:" + results.toString());

			asimIdAndPhoneNumbers = new ArrayList<ContactInfo>();

			Log.d("AsimIDForSearchExtension", "length :" + results.length());
			for (int i = 0; i < results.length(); i++)
			{
				Log.d("AsimIDForSearchExtension", "1");

				// optString yields an empty string for a missing key, so an object without nick
				// still becomes a ContactInfo. A non-object entry makes optJSONObject return null
				// and ends the loop through the catch, keeping the entries added so far.
				ContactInfo info = new ContactInfo(results.optJSONObject(i).optString("name"),
						results.optJSONObject(i).optString("akeyid"),results.optJSONObject(i).optString("nick"),
						results.optJSONObject(i).optString("friend"));
				asimIdAndPhoneNumbers.add(info);
				Log.d("AsimIDForSearchExtension", "2");

			}

			// Only logs each parsed entry; it changes no state.
			for (int i = 0; i < asimIdAndPhoneNumbers.size(); i++)
			{
				Log.d("AsimIDForSearchExtension", "3");

				Log.d("AsimIDForSearchExtension",
						asimIdAndPhoneNumbers.get(i).toString());
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public UserSearchIQ(String key)
	{
		super("user", "http://akey.im/protocol/xmpp/iq/user#search");
		setType(Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		this.key = key;
	}

	public UserSearchIQ()
	{
		super("user", "http://akey.im/protocol/xmpp/iq/user#search");
	}

	/**
	 * The new <>user</> IQ provider.
	 */
	public static class UserSearchProvider extends IQProvider
	{

		public UserSearchProvider()
		{
			super();
		}

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth)
				throws Exception
		{
			UserSearchIQ userSearchIQ = new UserSearchIQ();
			Log.i("AsimIDForSearchExtension", "parset :" + parser.toString());

			boolean done = false;
			while (!done)
			{
				int eventType = parser.next();
				// Every text event, whitespace included, is parsed; the last one that reads as a
				// JSON array decides the list.
				if (eventType == XmlPullParser.TEXT)
				{
					userSearchIQ.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG
						&& parser.getName().equals("user"))
				{
					done = true;
				}

			}

			return userSearchIQ;
		}
	}

}
