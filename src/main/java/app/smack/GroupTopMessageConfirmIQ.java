/*
 * Sends a group-session top-message confirmation that lists message sequence numbers, and holds
 * the server's response. The two-argument constructor switches on request mode. In that mode the
 * child element is a Base64 GroupTopMessageConfirmRequest inside "req", sent as a "set" IQ to the
 * server domain. The no-argument constructor is used by the nested provider and leaves useRequest
 * false. The provider decodes each text node of the reply into a GroupTopMessageConfirmResponse,
 * which is then passed through IqResponseUtils.dealIqResponseParam.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupTopMessageConfirmIQ extends AkeyIQ {
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // In reply mode, fixed placeholder text is written as the result instead of the decoded
        // response.
        if (useRequest) {
            Akeychat.GroupTopMessageConfirmRequest.Builder builder = Akeychat.GroupTopMessageConfirmRequest.newBuilder();
            builder.setSessionId(sessionId);
            // Protobuf builders reject null, so sessionId and seqNos must both be non-null when
            // this IQ is serialized.
            builder.addAllSeqNos(seqNos);
            Akeychat.GroupTopMessageConfirmRequest req = builder.build();
            String base64Req = ak.im.doc.Base64Codec.encodeBytes(req.toByteArray());
            xml.optElement("req", base64Req);
        } else {
            xml.optElement("result", "pull some messages ");
        }
        return xml;
    }


    private String sessionId;

    public GroupTopMessageConfirmIQ(String sessionId, List<Long> seqNos) {
        super("sessiongrouptopmessageconfirm", "http://akey.im/protocol/xmpp/iq/sessiongrouptopmessageconfirm");
        this.useRequest = true;
        this.sessionId = sessionId;
        this.seqNos = seqNos;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    private List<Long> seqNos;
    private Akeychat.GroupTopMessageConfirmResponse response;


    public Akeychat.GroupTopMessageConfirmResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // Each text event replaces both the raw text and the decoded response. Exceptions are
            // only printed, so response may remain null.
            rawResponse = parser.getText();
            response = Akeychat.GroupTopMessageConfirmResponse.parseFrom(ak.im.doc.Base64Codec.decode(rawResponse));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String rawResponse;
    private boolean useRequest;

    /**
     * Sets no IQ type or recipient; the provider fills this instance only from the reply text.
     */
    public GroupTopMessageConfirmIQ() {
        super("sessiongrouptopmessageconfirm", "http://akey.im/protocol/xmpp/iq/sessiongrouptopmessageconfirm");
    }

    public static class GroupTopMessageConfirmIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception {
            GroupTopMessageConfirmIQ result = new GroupTopMessageConfirmIQ();
            boolean done = false;
            // Every text node until the closing sessiongrouptopmessageconfirm tag goes to
            // parseResults.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (name.equals("sessiongrouptopmessageconfirm")) {
                        done = true;
                    }
                }
            }
            return result;
        }

    }

}
