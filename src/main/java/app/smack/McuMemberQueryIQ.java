/*
 * Get IQ that asks the server for the invite list of an MCU call, identified by call id. A request
 * carries a Base64 protobuf McuInviteListRequest in a req element. The provider builds a reply
 * instance, decodes each text node into McuInviteListResponse, runs it through IqResponseUtils,
 * and stops at the mcuinvitelistrequest end tag. getmResponse returns the result, or null if
 * nothing was decoded.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class McuMemberQueryIQ extends AkeyIQ {

    private final String logTag = "MCUMemberQueryExtension";

    private boolean isRequest = true;
    private String callId;
    private String result;
    public static final String ELEMENT = "mcuinvitelistrequest";
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mcuinvitelistrequest";
    private Akeychat.McuInviteListResponse response;

    public McuMemberQueryIQ(String callId){
        super(ELEMENT,NAMESPACE);
        this.callId = callId;
        setType(Type.get);
        // The request goes from the JID built from the configured username to the server's XMPP
        // domain.
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(StringUtils2.getJidByName(AppConfigManager.getInstance().getUsername()));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.McuInviteListRequest.Builder requestBuilder = Akeychat.McuInviteListRequest.newBuilder();
            requestBuilder.setCallId(callId);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        } else {
            xml.optElement("result", result);
        }
        return xml;
    }
    public Akeychat.McuInviteListResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            result = parser.getText();
            Akeychat.McuInviteListResponse response  = Akeychat.McuInviteListResponse.parseFrom(ak.im.doc.Base64Codec.decode(result));
            this.response = response;
            // The decoded response is stored first, so if post-processing of its result field
            // fails, the decoded response is still available.
            Akeychat.McuInviteListResponse newRes = IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            this.response = newRes;
            // Logs the response after post-processing, or null if post-processing returned null.
            Log.i(logTag,"we get voip invite request result:"+newRes);
        } catch (Exception e) {
            // Errors are only printed; the caller must check getmResponse for null.
            e.printStackTrace();
        }
    }

    public static class McuMemberQueryProvider extends IQProvider
    {
        @Override
        public IQ parse(XmlPullParser parser,int depth) throws Exception
        {
            McuMemberQueryIQ iq = new McuMemberQueryIQ();

            boolean done = false;

            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(ELEMENT))
                {
                    // Only the end tag of this element ends the loop; other end tags are skipped.
                    done = true;
                }
            }
            return iq;
        }
    }
    /**
     * Reply constructor: sets no type or addresses. Setting isRequest to false makes serialization
     * emit the result text instead of a request.
     */
    public McuMemberQueryIQ(){
        super(ELEMENT,NAMESPACE);
        isRequest = false;
    }

}
