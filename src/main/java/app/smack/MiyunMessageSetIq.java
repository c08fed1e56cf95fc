/*
 * Sends a miyunmessageset set-IQ carrying a directory id and a list of sequence numbers, then
 * reads back an Akeychat.MiyunMessageSetResponse. The two-argument constructor builds the outgoing
 * request. The provider uses the no-argument constructor, which leaves isRequest false, so
 * serialization echoes the raw result text. Each text node inside the element goes to
 * parseResults, which decodes it and keeps the value returned by
 * IqResponseUtils.dealIqResponseParam.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MiyunMessageSetIq extends AkeyIQ {

    private final String logTag = "MiYunMessageSet";
    private long directoryId;
    /**
     * Only the two-argument constructor sets this to true, and the flag picks between the req and
     * result children.
     */
    private boolean isRequest;
    private List<Long> seqNos;
    private String resultXml;
    private Akeychat.MiyunMessageSetResponse response;

    public MiyunMessageSetIq() {
        super("miyunmessageset", "http://akey.im/protocol/xmpp/iq/miyunmessageset");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.MiyunMessageSetRequest.Builder builder = Akeychat.MiyunMessageSetRequest.newBuilder();
            builder.setDirectoryId(directoryId);
            // The request carries every sequence number in list order; for example, directory 7
            // with [3, 4] sends both 3 and 4.
            builder.addAllSeqNos(seqNos);
            // The built proto is turned into bytes and Base64Codec-encoded as the text of the req
            // element.
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", resultXml);
        }
        return xml;
    }

    public Akeychat.MiyunMessageSetResponse getResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // resultXml keeps the raw text even if decoding then fails, and it is what the
            // non-request branch writes back.
            String s = resultXml = parser.getText();
            byte[] buffer = ak.im.doc.Base64Codec.decode(s);
            response = Akeychat.MiyunMessageSetResponse.parseFrom(buffer);
            response =
                    IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e) {
            // Swallowed so the provider keeps reading, and response stays as before, which is null
            // if nothing has parsed yet.
            e.printStackTrace();
        }
    }

    public MiyunMessageSetIq(
            long directoryId, List<Long> seqNos) {
        super("miyunmessageset", "http://akey.im/protocol/xmpp/iq/miyunmessageset");
        this.directoryId = directoryId;
        this.seqNos = seqNos;
        isRequest = true;
        setType(Type.set);

        // The request is addressed to the configured server's XMPP domain.
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class MiyunMessageSetIqProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MiyunMessageSetIq iq = new MiyunMessageSetIq();

            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Stops only at the closing miyunmessageset tag, and parser.next exceptions
                    // propagate.
                    if (parser.getName().equals("miyunmessageset")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
}
