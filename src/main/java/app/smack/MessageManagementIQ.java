/*
 * Queries message-management data with a "get" IQ carrying a caller-supplied
 * MessageManagementGetRequest builder. The public constructor takes sender and recipient from a
 * JidPair and turns on request mode, so toXML serializes the builder to Base64 inside "req". The
 * private constructor is used by the nested provider for replies. It addresses the IQ from the
 * current user to the server domain, and when serialized it echoes the raw result text. Reply text
 * is decoded into MessageManagementGetResponse and passed through
 * IqResponseUtils.dealIqResponseParam.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MessageManagementIQ extends AkeyIQ {
    /**
     * The builder is held unbuilt, so changes the caller makes after construction still appear
     * when the IQ is serialized.
     */
    Akeychat.MessageManagementGetRequest.Builder requestBuilder;
    private String rawResult;
    private boolean useRequest;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (useRequest) {
            String base64Req = ak.im.doc.Base64Codec.encodeBytes(requestBuilder.build().toByteArray());
            xml.optElement("req", base64Req);
        } else {
            // In reply mode the raw Base64 text is echoed back; nothing is written if no text was
            // parsed.
            if (rawResult != null) {
                xml.optElement("result", rawResult);
            }
        }
        return xml;
    }


    private final String tag = "QueryMsgManagementExtension";

    private Akeychat.MessageManagementGetResponse response;

    public Akeychat.MessageManagementGetResponse getmMsgMgmtResponse() {
        return response;
    }

    /**
     * The raw text is stored before decoding, so rawResult is kept even when decoding fails and
     * response stays null.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {

        try {
            rawResult = parser.getText();
            response = Akeychat.MessageManagementGetResponse.parseFrom(ak.im.doc.Base64Codec.decode(rawResult));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(tag, "encounter excp in parse results" + e.getMessage());
        }
    }

    private MessageManagementIQ() {
        super("messagemanagement", "http://akey.im/protocol/xmpp/iq/messagemanagement");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.useRequest = false;
    }

    /**
     * The JidPair supplies both recipient and sender, unlike the reply constructor, which uses the
     * server domain and the current user.
     */
    public MessageManagementIQ(JidPair to, Akeychat.MessageManagementGetRequest.Builder requestBuilder) {
        super("messagemanagement", "http://akey.im/protocol/xmpp/iq/messagemanagement");
        setType(Type.get);
        setTo(to.getTo());
        setFrom(to.getFrom());
        this.useRequest = true;
        this.requestBuilder = requestBuilder;
    }


    public static class MessageManagementIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception {
            MessageManagementIQ result = new MessageManagementIQ();
            boolean done = false;
            // Each text node until the closing messagemanagement tag is handed to parseResults.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (name.equals("messagemanagement")) {
                        done = true;
                    }
                }
            }
            return result;
        }

    }

}
