/*
 * Sends a VoIP call invitation to a peer and reads back the server's VoipInviteResponse. The
 * request constructor sets the peer, the call type and a fresh call id. At serialization time
 * these become a VoipInviteRequest, which is kept in mInviteRequest and sent Base64-encoded under
 * "req". The provider creates a non-request instance, and parseResults decodes the reply and runs
 * it through dealIqResponseParam.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import java.util.UUID;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class VoipInviteIQ extends AkeyIQ {
    private final String logTag = "VoIPInviteRequestExtension";
    private boolean request;
    private Akeychat.VoIPType voipType;
    private String peerJid;
    /**
     * Used as the VoIP session id in the request and exposed through getCurrentCallId.
     */
    private String callId;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (request) {
            Akeychat.VoipInviteRequest.Builder builder = Akeychat.VoipInviteRequest.newBuilder();
            builder.setPeerJid(peerJid);
            builder.setVoipSessionId(callId);
            builder.setType(voipType);
            // The desktop-support flag is always set to true in every invite.
            builder.setSupportDestkop(true);
            // The request is built when the IQ is serialized, so getmInviteRequest returns null
            // before that unless setmInviteRequest was called.
            mInviteRequest = builder.build();
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(mInviteRequest.toByteArray()));
        } else {
            // The non-request form writes the raw reply text.
            xml.optElement("result", responseText);
        }
        return xml;
    }

    private Akeychat.VoipInviteRequest mInviteRequest;
    private Akeychat.VoipInviteResponse mResponse;

    public VoipInviteIQ() {
        super("voipinviterequest", "http://akey.im/protocol/xmpp/iq/voipinviterequest");
        // Used by the provider; request is false and no peer or call id is set.
        request = false;
    }
    public VoipInviteIQ(String peer_jid, Akeychat.VoIPType t) {
        super("voipinviterequest", "http://akey.im/protocol/xmpp/iq/voipinviterequest");
        request = true;
        peerJid = peer_jid;
        voipType = t;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(StringUtils2.getJidByName(AppConfigManager.getInstance().getUsername()));
        // On a freshly constructed object callId is always empty here, so a new id is always
        // generated.
        if(TextUtils.isEmpty(callId)) {
            // Example: own username "me" and peer JID "peer@domain" give an id like "me_peer_"
            // followed by a random UUID, "_" and the current epoch millis.
            callId = AppConfigManager.getInstance().getUsername() + "_" + StringUtils2.getUserNameByJid(peerJid) + "_" + UUID.randomUUID() + "_" + System.currentTimeMillis();
            Log.debug(logTag,"voip session id is " + callId);
        }
    }
    public String getCurrentCallId(){
        return callId;
    }


    public Akeychat.VoipInviteRequest getmInviteRequest() {
        return mInviteRequest;
    }

    public Akeychat.VoipInviteResponse getmResponse() {
        return mResponse;
    }

    private String responseText;

    /**
     * On failure the exception is printed, and mResponse stays null if the first decode failed.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            mResponse = Akeychat.VoipInviteResponse.parseFrom(ak.im.doc.Base64Codec.decode(responseText));
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse.getResult(), mResponse);
            Log.i(logTag, "we get voip invite request result:" + mResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a caller replace the stored request; the next serialization still rebuilds it from the
     * fields.
     */
    public void setmInviteRequest(Akeychat.VoipInviteRequest mInviteRequest) {
        this.mInviteRequest = mInviteRequest;
    }

    public static class VoipInviteProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int alreadyReadDepth) throws Exception {
            VoipInviteIQ vcard = new VoipInviteIQ();
            boolean done = false;
            // Reads until the closing voipinviterequest tag, parsing each text event into
            // mResponse.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    vcard.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("voipinviterequest")) {
                    done = true;
                }
            }
            return vcard;
        }
    }
}
