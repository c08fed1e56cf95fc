/*
 * Sends an MCU invite request to the server as a Base64-encoded protobuf message and reads back
 * the protobuf response. The six-argument constructor stores the call id, subject, member and push
 * lists, type and optional group name that getIQChildElementBuilder packs into req; the
 * no-argument constructor, used by the nested provider, marks the instance as a response. The
 * provider feeds each text node to parseResults, which decodes, parses and post-processes the
 * reply via IqResponseUtils for getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class McuInviteIQ extends AkeyIQ {
    /**
     * Chooses the serialized body: true emits the encoded req, false echoes the raw result string.
     */
    private boolean isRequest;
    private final String logTag="MCUPushRequestExtension";
    private String result;
    private ArrayList<String> memberList;
    private ArrayList<String> pushList;
    private String subject;
    private String callId;
    private String groupName;
    private Akeychat.McuType mcuType;
    private Akeychat.McuInviteResponse response;
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.McuInviteRequest.Builder builder = Akeychat.McuInviteRequest.newBuilder();
            // Protobuf setters reject null, so callId, subject, both lists and mcuType must be
            // non-null when the IQ is serialized.
            builder.setCallId(callId);
            builder.setSubject(subject);
            builder.addAllMemberlist(memberList);
            builder.addAllPushlist(pushList);
            builder.setType(mcuType);
            // groupName is optional; null or empty leaves the protobuf field unset.
            if (!TextUtils.isEmpty(groupName)) {
                builder.setGroupname(groupName);
            }
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", result);
        }
        return xml;
    }
    public Akeychat.McuInviteResponse getmResponse(){
        return response;
    }
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            result = parser.getText();
            // The text node holds Base64 of a serialized McuInviteResponse; a decode or parse
            // failure is caught below and leaves response as it was, possibly null.
            response = Akeychat.McuInviteResponse.parseFrom(ak.im.doc.Base64Codec.decode(result));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            Log.i(logTag, "we get VoIP invite request result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static class McuInviteIQProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int outerInitialDepth) throws Exception {
            McuInviteIQ iq = new McuInviteIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("mcuinviterequest")) {
                    done = true;
                }
            }
            return iq;
        }
    }
    public McuInviteIQ() {
        super("mcuinviterequest", "http://akey.im/protocol/xmpp/iq/mcuinviterequest");
        // No type or addresses are set here; this instance only holds a parsed reply.
        isRequest = false;
    }
    public McuInviteIQ(String callId, String subject, ArrayList<String> callMemberIds, Akeychat.McuType
            mcuType, ArrayList<String> pushMemberIds, String groupName) {
        super("mcuinviterequest", "http://akey.im/protocol/xmpp/iq/mcuinviterequest");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender is the JID built from the configured username, while the recipient is the
        // server's XMPP domain.
        this.setFrom(StringUtils2.getJidByName(AppConfigManager.getInstance().getUsername()));
        isRequest = true;
        this.callId = callId;
        this.memberList = callMemberIds;
        this.pushList = pushMemberIds;
        this.mcuType = mcuType;
        this.subject = subject;
        this.groupName = groupName;
        Log.i("mcutest","name is "+groupName);
    }
}
