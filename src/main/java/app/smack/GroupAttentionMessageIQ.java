/*
 * Requests a batch of group attention messages for one session and decodes the
 * GroupAttentionMessageGetResponse that comes back. The three-argument constructor fixes the
 * session id, sequence number and length. getIQChildElementBuilder packs these into a
 * GroupAttentionMessageGetRequest, encodes it with Base64Codec, and sends it as a get to the
 * configured server domain. GroupAttentionMessageIQProvider builds an instance with the
 * no-argument constructor and passes each text node to parseResults. Callers read the result with
 * getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupAttentionMessageIQ extends AkeyIQ {
    private boolean isRequest;
    private String sessionId;
    private long seqNo, offset;
    private String responseText;
    private Akeychat.GroupAttentionMessageGetResponse response;

    public GroupAttentionMessageIQ() {
        super("sessiongroupattentionmessage", "http://akey.im/protocol/xmpp/iq/sessiongroupattentionmessage");
    }

    public GroupAttentionMessageIQ(String senssionId, long seqNo, long offset) {
        super("sessiongroupattentionmessage", "http://akey.im/protocol/xmpp/iq/sessiongroupattentionmessage");
        isRequest = true;
        this.sessionId = senssionId;
        this.seqNo = seqNo;
        // The value stored as offset is sent as the request's len field, not as a starting
        // position.
        this.offset = offset;
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {

            Akeychat.GroupAttentionMessageGetRequest.Builder builder = Akeychat.GroupAttentionMessageGetRequest.newBuilder();
            builder.setSessionId(sessionId);
            builder.setMessageSeqNo(seqNo);
            builder.setLen(offset);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // Non-request instances write a fixed placeholder as their result, not the payload
            // they received.
            xml.optElement("result", "pull some messages ");
        }
        return xml;
    }


    public Akeychat.GroupAttentionMessageGetResponse getmResponse() {
        return response;
    }

    /**
     * These getters return the values given to the request constructor. On an instance built by
     * the provider they are null or 0.
     */
    public String getmSessionId() {
        return sessionId;
    }

    public long getmSeqNO() {
        return seqNo;
    }

    public long getmOffset() {
        return offset;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            // Decodes with Base64Codec, parses the protobuf, and keeps what
            // IqResponseUtils.dealIqResponseParam returns for the result field. A failure only
            // prints the stack trace, so response stays null if the first text cannot be decoded.
            this.response = Akeychat.GroupAttentionMessageGetResponse.parseFrom(ak.im.doc.Base64Codec.decode(responseText));
            this.response = IqResponseUtils.dealIqResponseParam(this.response.getResult(), this.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class GroupAttentionMessageIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int alreadReadDepth)
                throws Exception {
            GroupAttentionMessageIQ groupAttentionMessageIQ = new GroupAttentionMessageIQ();

            boolean done = false;
            // Stops at the closing sessiongroupattentionmessage tag. Every text node before it is
            // handed to parseResults.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    groupAttentionMessageIQ.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("sessiongroupattentionmessage")) {
                    done = true;
                }
            }
            return groupAttentionMessageIQ;
        }

    }
}
