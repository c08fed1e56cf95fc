/*
 * Requests a chunked-upload token with a seaweedfschunksuploadtoken get-IQ and reads back an
 * Akeychat.GetSeaweedfsUploadTokenResponse. The five-argument constructor captures the session,
 * size, chat type and attachment type for the outgoing request. The request is encoded as a proto,
 * Base64Codec-encoded and sent to the configured server domain. The provider builds a bare
 * instance, decodes each text node through parseResults and keeps the value returned by
 * IqResponseUtils.dealIqResponseParam.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.Log;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SeaweedfsUploadTokenIq extends AkeyIQ {
    private Akeychat.ChatType chatType;
    private String resultXml;
    private long size;
    private String sessionId;
    private Akeychat.GetSeaweedfsUploadTokenResponse tokenResponse;
    private boolean isRequest;
    /**
     * A negative value means no attachment type is sent.
     */
    private int attachmentType;

    public SeaweedfsUploadTokenIq(
            String sessionId, long size, Akeychat.ChatType chatType, int attachmentTypeInt) {
        super(
                "seaweedfschunksuploadtoken", "http://akey.im/protocol/xmpp/iq/seaweedfschunksuploadtoken");
        this.sessionId = sessionId;
        this.size = size;
        this.isRequest = true;
        this.chatType = chatType;
        setType(Type.get);

        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.attachmentType = attachmentTypeInt;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.GetSeaweedfsUploadTokenRequest.Builder builder = Akeychat.GetSeaweedfsUploadTokenRequest.newBuilder();
            // Session id, size and chat type are sent together, and only when sessionId is neither
            // null nor empty.
            if (!TextUtils.isEmpty(sessionId)) {
                builder.setSessionId(sessionId);
                builder.setSize(size);
                builder.setType(chatType);
            }
            if (attachmentType >= 0) {
                // Maps the int to the AttType with that number, so -1 skips this step; a number
                // with no matching constant makes valueOf return null, which the protobuf setter
                // rejects with an exception.
                builder.setAttType(Akeychat.AttType.valueOf(attachmentType));
            }
            // The chunk size always comes from the app configuration, whatever the constructor
            // received.
            builder.setChunksizeWithBytes(AKCAppConfiguration.instance.seaweedChunkSize());
            // Logs the whole request before it is encoded.
            Log.debug("GetSeaweedUploadTokenIQ", "req " + builder.build());
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", resultXml);
        }

        return xml;
    }

    public Akeychat.GetSeaweedfsUploadTokenResponse getmResponse() {
        return tokenResponse;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String base64 = parser.getText();
            // Stored before decoding so the raw text survives a decode failure and can be written
            // back by the result branch.
            resultXml = base64;
            byte[] bytes = ak.im.doc.Base64Codec.decode(base64);
            tokenResponse = Akeychat.GetSeaweedfsUploadTokenResponse.parseFrom(bytes);
            tokenResponse =
                    IqResponseUtils.dealIqResponseParam(tokenResponse.getResult(),tokenResponse);
            // Only the result status is logged, the upload token stays out of the log.
            Log.debug("GetSeaweedUploadTokenIQ", "we get token result:" + tokenResponse.getResult());
        } catch (Exception e) {
            // Swallowed so the provider keeps reading, and tokenResponse stays as before, which is
            // null if nothing has parsed yet.
            e.printStackTrace();
        }
    }

    public SeaweedfsUploadTokenIq() {
        // Used by the provider: isRequest stays false, and no type or target is set.
        super(
                "seaweedfschunksuploadtoken", "http://akey.im/protocol/xmpp/iq/seaweedfschunksuploadtoken");
    }

    public static class SeaweedfsUploadTokenIqProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            SeaweedfsUploadTokenIq iq = new SeaweedfsUploadTokenIq();

            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Parsing ends only at the closing seaweedfschunksuploadtoken tag, and
                    // parser.next exceptions propagate.
                    if (parser.getName().equals("seaweedfschunksuploadtoken")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
}
