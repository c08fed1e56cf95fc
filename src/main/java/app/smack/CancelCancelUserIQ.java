/*
 * Sends a set IQ with an empty Base64 body to the server's XMPP domain. Its provider decodes the
 * reply text into a CancelCancelUserResponse, which callers read through getmResponse. Requests
 * and parsed replies use the same constructor; the provider clears isRequest so a reply serializes
 * its raw text instead of a new req.
 */
package app.smack;

import ak.im.doc.Base64Codec;
import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Withdraws the pending cancellation of the own account; the request body is an empty payload.
 */
public class CancelCancelUserIQ extends AkeyIQ {
    private String resultText;
    private Akeychat.CancelCancelUserResponse response;
    private boolean isRequest = true;

    public CancelCancelUserIQ() {
        super("cancelcanceluser", "http://akey.im/protocol/xmpp/iq/cancelcanceluser");
        setType(IQ.Type.set);
        // This runs for parsed replies too, so they also carry type set and this address.
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            xml.optElement("req", Base64Codec.encodeBytes("".getBytes()));
        } else {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.CancelCancelUserResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.CancelCancelUserResponse.parseFrom(Base64Codec.decode(resultText));
            // Any failure is printed and swallowed, so the declared throws never fires. If the
            // first text cannot be decoded, getmResponse stays null.
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CancelCancelUserProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CancelCancelUserIQ iq = new CancelCancelUserIQ();
            // This must be set before parsing; if it stayed true, a re-serialized reply would send
            // a new empty req instead of the received text.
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
