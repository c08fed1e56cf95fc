/*
 * Builds a set IQ for the server's XMPP domain whose req is a Base64 CancelUserRequest. Its
 * provider decodes the reply into a CancelUserResponse, read through getmResponse. The
 * three-argument constructor makes the request; the provider uses the bare one and clears
 * isRequest, so a parsed reply echoes its raw text when serialized.
 */
package app.smack;

import ak.im.doc.Base64Codec;
import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Applies for the cancellation of the own account: the request id of the SMS code, the code and
 * the reason, sent as a Base64-encoded protobuf in req.
 */
public class CancelUserIQ extends AkeyIQ {
    private String reqId;
    private String smsCode;
    private String reason;
    private String resultText;
    private Akeychat.CancelUserResponse response;
    private boolean isRequest = true;

    public CancelUserIQ() {
        super("canceluser", "http://akey.im/protocol/xmpp/iq/canceluser");
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public CancelUserIQ(String reqId, String smsCode, String reason) {
        // Chaining to the bare constructor gives requests the same type and address.
        this();
        this.reqId = reqId;
        this.smsCode = smsCode;
        this.reason = reason;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.CancelUserRequest.Builder builder = Akeychat.CancelUserRequest.newBuilder();
            // Unlike the null-guarded builders elsewhere, each field is set unconditionally, so
            // reqId, smsCode and reason must all be non-null when the IQ is serialized.
            builder.setReqid(reqId);
            builder.setSmscode(smsCode);
            builder.setReason(reason);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.CancelUserResponse getmResponse() {
        return response;
    }

    /**
     * Errors are printed and swallowed, and resultText keeps the text even if its decoding fails.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.CancelUserResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CancelUserProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CancelUserIQ iq = new CancelUserIQ();
            // This is cleared before any text is parsed, so serializing the reply writes result
            // rather than building a request from unset fields.
            iq.isRequest = false;
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(iq.getElementName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
