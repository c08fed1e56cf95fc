/*
 * Deletes a directory by id with a set IQ. The one-argument constructor stores the id and marks
 * the IQ as a request, and the builder wraps the id in a MiyunDirectoryDeleteRequest protobuf sent
 * Base64-encoded. The provider builds a response instance with the no-argument constructor and
 * hands each text node to parseResults, which decodes a MiyunDirectoryDeleteResponse and passes it
 * through IqResponseUtils.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MiyunDirectoryDeleteIq extends AkeyIQ {
    private String responseText;
    private final String operationName = "MiYunDirectoryDelete";
    private Akeychat.MiyunDirectoryDeleteResponse response;
    private boolean isRequest;
    private long directoryId;

    /**
     * Used by the provider. It leaves isRequest false and directoryId at 0, so serializing this
     * instance takes the result branch.
     */
    public MiyunDirectoryDeleteIq() {
        super("miyundirectorydelete", "http://akey.im/protocol/xmpp/iq/miyundirectorydelete");
    }

    //获取子类的标签
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.MiyunDirectoryDeleteRequest.Builder reqBuilder = Akeychat
                    .MiyunDirectoryDeleteRequest.newBuilder();
            // The id is sent exactly as given; no range check is made, so 0 or a negative id goes
            // out unchanged.
            reqBuilder.setDirectoryId(directoryId);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(reqBuilder.build().toByteArray()));
        } else xml.optElement("result", responseText);
        return xml;
    }

    public Akeychat.MiyunDirectoryDeleteResponse getResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String text = parser.getText();
            responseText = text;
            byte[] baArray = ak.im.doc.Base64Codec.decode(text);
            response = Akeychat.MiyunDirectoryDeleteResponse.parseFrom(baArray);
            // The reply's result field and the reply itself go to IqResponseUtils, and the
            // returned value replaces response.
            response = IqResponseUtils.dealIqResponseParam
                    (response.getResult(), response);
        } catch (Exception e) {
            // Errors are printed and swallowed, so getResponse returns null or an earlier value
            // instead of throwing.
            e.printStackTrace();
        }
    }

    public MiyunDirectoryDeleteIq(long directoryId) {
        super("miyundirectorydelete", "http://akey.im/protocol/xmpp/iq/miyundirectorydelete");
        isRequest = true;
        this.directoryId = directoryId;

        this.setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class MiyunDirectoryDeleteProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

            MiyunDirectoryDeleteIq iq = new MiyunDirectoryDeleteIq();
            boolean done = false;
            // Ends at the closing miyundirectorydelete tag; each text node in between overwrites
            // the previous result.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("miyundirectorydelete")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
