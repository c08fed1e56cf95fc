/*
 * Sends approval replies for group join requests and reads back version codes. The three-array
 * constructor builds a set request whose req element is a JSON array with one object per index,
 * pairing room name, requester and reply. The provider fills a no-argument instance by reading the
 * text of the result, versioncodelist and mucroomlistversioncode start tags. Callers look up the
 * parsed per-room codes by room name through getmGroupVersionCode, and the list code through
 * getmListVersionCode.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 用于群审批
 */
public class MucRoomReplyIQ extends AkeyIQ {

	/**
	 * Keys are room-name hash codes, so a lookup must hash the same string that the
	 * versioncodelist entry carried.
	 */
	private SparseArray<Long> groupVersionCodes;
	
	private String result;
	
	/**
	 * -1 means no list version code was parsed or set; it also keeps the element out of
	 * getIQChildElementBuilder's output.
	 */
	private long mucRoomListVersionCode = -1;
	
	private String versionCodeListJson;
	
	private String[] roomNames;
	
	private String[] requesters;
	
	private String[] replies;
	
	private String mucRoomNameKey = "mucroomname";
	
	private String roomNameKey = "roomname";
	
	private String requesterKey = "requester";
	
	private String replyKey = "reply";
	
	public String roomInfo;
	private boolean success;

	public MucRoomReplyIQ(){
        super("mucroom","http://akey.im/protocol/xmpp/iq/mucroom#reply");
    }
	
	public MucRoomReplyIQ(String[] roomNames,String[] requesters,String[] replies){
		super("mucroom","http://akey.im/protocol/xmpp/iq/mucroom#reply");

		this.roomNames = roomNames;
		this.requesters = requesters;
		this.replies = replies;
		setType(Type.set);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}

	protected void parseVersionCodeList(XmlPullParser parser)  throws Exception{
		try {
			// A fresh map replaces any earlier one, so only the last versioncodelist element
			// counts.
			groupVersionCodes = new SparseArray<>(5);
			// nextText reads the element's text and leaves the parser on its end tag, which the
			// provider loop then moves past.
			versionCodeListJson = parser.nextText();
			JSONArray jsonArray = JSON.parseArray(versionCodeListJson);
			JSONObject jObject = null;
			String roomName = null;
			Long versionCode = null;
			for (int i = 0; i < jsonArray.size(); i++) {
				jObject = jsonArray.getJSONObject(i);
				roomName = jObject.getString(roomNameKey);
				versionCode = jObject.getLong("versioncode");		
				// For example, an entry with roomname r1 and versioncode 7 stores 7 under the hash
				// of r1, so getmGroupVersionCode for r1 returns 7. An error midway keeps the
				// entries stored before it.
				groupVersionCodes.put(roomName.hashCode(), versionCode);
			}
		} catch (Exception e) {
			Log.w("ReplyJoinGroupExtension", "encounter excp in parse g-v-c:" + e.getMessage());
		}
	}
	
	protected void parseMucRoomListVersionCode(XmlPullParser parser)  throws Exception{
		try {
			// A non-numeric value is logged and leaves the field at its previous value, which is
			// -1 if it was never set.
			mucRoomListVersionCode = Long.parseLong(parser.nextText());
		} catch (Exception e) {
			Log.w("ReplyJoinGroupExtension", "encounter excp in parse m-l-v-c:" + e.getMessage());
		}
	}
	
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		JSONArray jsonRequestArray = new JSONArray();
		// Request instances have roomNames set; requesters and replies must have at least as many
		// entries, because the same index reads all three arrays.
		if (roomNames != null) {
			JSONObject jObject = null;
			for (int i = 0; i < roomNames.length; i++) {
				jObject = new JSONObject();
		        try {
					jObject.put(mucRoomNameKey,roomNames[i]);
					jObject.put(requesterKey, requesters[i]);
					jObject.put(replyKey, replies[i]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonRequestArray.add(jObject);
			}
			// The array's JSON text becomes the req content.
			xml.optElement("req", jsonRequestArray);
		} else {
			// Reply instances write back whatever they parsed, and each part is omitted when it
			// was never read.
			if (versionCodeListJson != null) {
				xml.optElement("versioncode", versionCodeListJson.toString());
			}
			if(mucRoomListVersionCode != -1){
				xml.optElement("mucroomlistversioncode", mucRoomListVersionCode);
			}
			if (result != null) {
				xml.optElement("result", result);
			}
		}
		return xml;
	}
	
	public long getmGroupVersionCode(String roomName){
		long versionCode = -1;
		if (groupVersionCodes != null) {
			// rooms missing from the list fall back to -1
			versionCode = groupVersionCodes.get(roomName.hashCode(), -1L);
		}
		return versionCode;
	}

	public long getmListVersionCode() {
		return mucRoomListVersionCode;
	}

	public String getmResult() {
		return result;
	}
	
	public boolean isSuccess(){
		return success; 
	}

	protected void parseResults(XmlPullParser parser) throws Exception
	{
		try {
			// The parser is positioned on the result start tag here, so nextText returns that
			// element's text.
			result = parser.nextText();
		} catch (Exception e) {
			Log.w("ReplyJoinGroupExtension", "encounter excp in parse results" + e.getMessage());
		}
	}
	
	/**
	 * Lets a caller replace the parsed list code, which also changes what getIQChildElementBuilder
	 * writes.
	 */
	public void setmListVersionCode(long versionCode){
		this.mucRoomListVersionCode = versionCode;
	}
	
	public static class MucRoomReplyProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			MucRoomReplyIQ iq = new MucRoomReplyIQ();
			boolean done = false;
			int eventType;
			while (!done) {
				eventType = parser.next();

				// 2 is START_TAG and 3 is END_TAG; start tags with other names are skipped.
				if (eventType == 2) {
					String tagName = parser.getName();

					if("result".equals(tagName)){
						iq.parseResults(parser);
					}else if("versioncodelist".equals(tagName)){
						iq.parseVersionCodeList(parser);
					}else if("mucroomlistversioncode".equals(tagName)){
						iq.parseMucRoomListVersionCode(parser);
					}
				}
				else if (eventType == 3) {
					if (parser.getName().equals(
							"mucroom")) {
						done = true;
					}
				}
			}
			return iq;
		}
	}
}
