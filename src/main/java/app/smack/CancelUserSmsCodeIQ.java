/*
 * Sends a get IQ in the cancelusersmscoderequest namespace to the configured XMPP domain and reads
 * the reply into a CancelUserSmscodeResponse. The nested provider builds a fresh instance for each
 * incoming reply. It hands every text node inside the element to parseResults, which decodes the
 * text from Base64 and parses it as a protobuf.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CancelUserSmsCodeIQ extends AkeyIQ{

    /**
     * Stays null until a reply text decodes; a later text node that also decodes replaces it.
     */
    private Akeychat.CancelUserSmscodeResponse response;
    private final String tag=CancelUserSmsCodeIQ.class.getSimpleName();
    private boolean isRequest = true;
    private String resultText;

    public CancelUserSmsCodeIQ() {
        super("cancelusersmscoderequest", "http://akey.im/protocol/xmpp/iq/cancelusersmscoderequest");
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }



    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        if (!isRequest) {

            buf.optElement("result", resultText);

        }
        return buf;
    }



    public Akeychat.CancelUserSmscodeResponse getmResponse() {
        return response;
    }


    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The text is stored before decoding, so resultText keeps the raw Base64 even when the
            // parse below fails.
            resultText = parser.getText();
            response = Akeychat.CancelUserSmscodeResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);

        } catch (Exception e) {
            // Failures are only printed, so getmResponse returns null, or the value from an
            // earlier text node, when the reply could not be read.
            e.printStackTrace();
        }
    }

    public static class CancelUserSmsCodeProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser xpp, int i) throws Exception {
            CancelUserSmsCodeIQ iq=new CancelUserSmsCodeIQ();
            boolean done = false;
            while (!done) {
                int eventType = xpp.next();
                // Every text event is decoded, including any whitespace between tags, and each one
                // that parses overwrites the response.
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(xpp);
                } else if (eventType == XmlPullParser.END_TAG&& xpp.getName().equals("cancelusersmscoderequest")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
