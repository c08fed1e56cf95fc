/*
 * Fetches the list of votes for one group chat room. The room name goes out in a
 * Base64Codec-encoded MucVoteInfoListRequest as a get to the server domain, and the reply comes
 * back as a MucVoteInfoListResponse. MucVoteListIQProvider creates an instance with the
 * no-argument constructor and feeds each text node to parseResults. Callers can then read either
 * the raw text through getmResult or the decoded protobuf through getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucVoteListIQ extends AkeyIQ {
    private String roomName;
    private boolean isRequest;
    private Akeychat.MucVoteInfoListResponse response;
    private String resultText;

    public MucVoteListIQ() {
        // The element name "mucvote" is shared with MucVoteOptionResultIQ. Only the namespace
        // suffix "#list" tells the two apart.
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#list");
    }

    public MucVoteListIQ(String roomName) {
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#list");
        this.roomName = roomName;
        isRequest = true;
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.MucVoteInfoListRequest.Builder builder = Akeychat.MucVoteInfoListRequest.newBuilder();
            // A null room name would make the protobuf setter throw when the IQ is serialized.
            builder.setMucroomname(roomName);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public String getmResult() {
        return resultText;
    }

    public Akeychat.MucVoteInfoListResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The raw text is stored before decoding, so getmResult still returns it even when
            // decoding or parsing fails and response stays null.
            resultText = parser.getText();
            this.response = Akeychat.MucVoteInfoListResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
            this.response = IqResponseUtils.dealIqResponseParam(this.response.getResult(), this.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class MucVoteListIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int alreadReadDepth) throws Exception {
            MucVoteListIQ mucVoteListIQ = new MucVoteListIQ();

            boolean done = false;
            // Ends at the first closing mucvote tag. Every text node seen before it is passed to
            // parseResults.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    mucVoteListIQ.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("mucvote")) {
                    done = true;
                }
            }
            return mucVoteListIQ;
        }

    }
}
