/*
 * Builds a get IQ that asks the server for message ranges from several chat sessions in one round
 * trip, and decodes the reply. The request constructor stores a list of (session id, sequence
 * number, length) entries. getIQChildElementBuilder turns each entry into one GetSessionMessage
 * inside a single bulk request protobuf and writes its Base64Codec-encoded bytes as the req child.
 * For replies, BulkFeedbackSessionMessageProvider creates an empty instance and feeds each text
 * node to parseResults. The decoded response is then read through getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AppUtils;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class BulkFeedbackSessionMessageIQ extends AkeyIQ {
    /**
     * Replaced by the constructor argument. Each element must hold a String at index 0 and Long
     * values at indexes 1 and 2, otherwise the casts during serialisation throw
     * ClassCastException.
     */
    private ArrayList<Object[]> requests = new ArrayList<Object[]>();
    private boolean isRequest;
    private String responseText;
    private Akeychat.ChatSessionMessageGetBulkResponse response;

    /**
     * Scratch fields that are overwritten for every entry while the request is built, so
     * afterwards they hold the last entry's values.
     */
    private String sessionId;
    private long seqNo;
    private long len;

    public BulkFeedbackSessionMessageIQ(ArrayList<Object[]> reqs) {
        super("bulk_feedback_session_message", "http://akey.im/protocol/xmpp/iq/bulk_feedback_session_message");
        this.isRequest = true;
        requests = reqs;
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.ChatSessionMessageGetBulkRequest.Builder b = Akeychat.ChatSessionMessageGetBulkRequest.newBuilder();
            for (Object[] m : requests) {
                sessionId = (String) m[0];
                seqNo = (long) m[1];
                // The sequence number passes through AppUtils.cut32Protobuf before it is set on
                // the request.
                seqNo = AppUtils.cut32Protobuf(seqNo);
                len = (long) m[2];
                Akeychat.GetSessionMessage.Builder req = Akeychat.GetSessionMessage.newBuilder();
                req.setSessionId(sessionId);
                req.setMessageSeqNo(seqNo);
                req.setLen(len);
                b.addGetMsg(req);
            }

            Log.debug("PullFeedbackSessionMessage", "req " + b.build());
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(b.build().toByteArray()));
        } else {
            xml.optElement("result", "pull some messages ");
        }
        return xml;
    }

    public Akeychat.ChatSessionMessageGetBulkResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            byte[] b = ak.im.doc.Base64Codec.decode(responseText);
            Akeychat.ChatSessionMessageGetBulkResponse responseTemp = Akeychat.ChatSessionMessageGetBulkResponse.parseFrom(b);
            //we need to get the real result
            response = responseTemp;
            // Whatever IqResponseUtils.dealIqResponseParam returns for the result field and the
            // parsed response replaces response, so getmResponse exposes that value rather than
            // the plain parse.
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug("PullFeedbackSessionMessage", "rep " + response);

        } catch (Exception e) {
            // Decode and parse failures are only printed, so response keeps its previous value,
            // which is null on a freshly parsed instance.
            e.printStackTrace();
        }
    }

    public static class BulkFeedbackSessionMessageProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            BulkFeedbackSessionMessageIQ inviteIQ = new BulkFeedbackSessionMessageIQ();
            boolean done = false;
            // Steps through events until the closing bulk_feedback_session_message tag. Every text
            // event is handed to parseResults, so a later text node replaces an earlier response.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    inviteIQ.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("bulk_feedback_session_message")) {
                    done = true;
                }
            }
            return inviteIQ;
        }
    }

    /**
     * Parsing constructor: isRequest stays false and no type or target is set here.
     */
    public BulkFeedbackSessionMessageIQ() {
        super("bulk_feedback_session_message", "http://akey.im/protocol/xmpp/iq/bulk_feedback_session_message");
    }
}
