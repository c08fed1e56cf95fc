/*
 * Sends one username in the removeaskeydata IQ and reads the OpBaseResult the server returns. The
 * public constructor makes a set request to the XMPP domain, sent from username@domain as built
 * from AppConfigManager. getIQChildElementBuilder packs the username into an
 * OfAskeyDataRequestForQR and sends its Base64Codec text in req. The provider creates an empty
 * instance, passes each text node to parseResults, and stops at the closing removeaskeydata tag;
 * getResponse then exposes the decoded result.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Description:查询(删除)askey的流信息包
 */
public class DeleteAskeyIq extends AkeyIQ {
    private final String operationName = "DeleteAskeyIQ";
    private Akeychat.OpBaseResult mResponse;
    private String mResult;
    private boolean mIsRequest;
    private String mUsername;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");

        if (mIsRequest) {
            Akeychat.OfAskeyDataRequestForQR.Builder builder = Akeychat.OfAskeyDataRequestForQR.newBuilder();
            // Protobuf setters reject null, so the username passed to the constructor must be
            // non-null.
            builder.setUsername(mUsername);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // optElement writes nothing when mResult is null. A reply that never saw a text node
            // therefore serializes as an empty child element.
            xml.optElement("result", mResult);
        }

        return xml;
    }

    public DeleteAskeyIq(String username) {
        super("removeaskeydata", "http://akey.im/protocol/xmpp/iq/removeaskeydata");
        mIsRequest = true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        mUsername = username;
    }

    public DeleteAskeyIq() {
        super("removeaskeydata", "http://akey.im/protocol/xmpp/iq/removeaskeydata");
    }

    public Akeychat.OpBaseResult getResponse() {
        return mResponse;
    }

    /**
     * The reply is a bare OpBaseResult, stored exactly as parsed. A decode or parse failure is
     * printed and leaves mResponse unchanged. mResult, however, already holds the new text.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            mResult = parser.getText();
            mResponse = Akeychat.OpBaseResult.parseFrom(ak.im.doc.Base64Codec.decode(mResult));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class DeleteAskeyIqProvider extends IQProvider {
        public DeleteAskeyIqProvider() {
        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            DeleteAskeyIq processUploadInfo = new DeleteAskeyIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                String elementName = parser.getName();
                if (eventType == XmlPullParser.TEXT) {
                    processUploadInfo.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (elementName.equals("removeaskeydata")) {
                        done = true;
                    }
                }
            }
            return processUploadInfo;
        }
    }
}
