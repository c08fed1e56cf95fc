/*
 * Builds a get IQ addressed to the server's XMPP domain whose body is a Base64 empty payload, and
 * reads the reply through the nested provider. The provider creates a fresh instance and hands
 * each text node inside the element to parseResults, which Base64-decodes it, parses it as the
 * protobuf response and passes it through IqResponseUtils before getmResponse exposes it.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CurrentTrustDeviceTypeIQ extends AkeyIQ {
    private final String logTag = CurrentTrustDeviceTypeIQ.class.getSimpleName();
    /**
     * Starts true and nothing in this class changes it, so getIQChildElementBuilder emits the req
     * element.
     */
    private boolean isRequest = true;
    private String result;

    private Akeychat.CurrentTrustDeviceTypeResponse trustDeviceType;

    public CurrentTrustDeviceTypeIQ() {
        super("currentrustdevicetype", "http://akey.im/protocol/xmpp/iq/currentrustdevicetype");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    /**
     * current trust device type
     * @param typeName typeName
     * @param typeValue typeValue
     */
    public CurrentTrustDeviceTypeIQ(String typeName, String typeValue) {
        super("currentrustdevicetype", "http://akey.im/protocol/xmpp/iq/currentrustdevicetype");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening tag of the child element so the nested req or result element ends up
        // inside it.
        xml.append(">");
        if (isRequest) {
            // The request carries no data: an empty byte array is Base64-encoded as the req
            // content.
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes((new byte[0])));

        } else {
            xml.optElement("result", result);
        }
        return xml;
    }

    public Akeychat.CurrentTrustDeviceTypeResponse getmResponse(){
        return trustDeviceType;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // result is overwritten by every text node before decoding, while trustDeviceType only
            // changes when parseFrom succeeds, so after a failed decode it keeps the previous
            // value or stays null.
            result = parser.getText();
            trustDeviceType = Akeychat.CurrentTrustDeviceTypeResponse.parseFrom(ak.im.doc.Base64Codec.decode(result));
            trustDeviceType = IqResponseUtils.dealIqResponseParam(trustDeviceType.
                    getResult(),trustDeviceType);
        } catch (Exception e) {
            // Errors are only printed and not rethrown, so getmResponse may return null.
            e.printStackTrace();
        }
    }


    public static class CurrentTrustDeviceTypeIQProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int outerInitialDepth) throws Exception {
            CurrentTrustDeviceTypeIQ iq = new CurrentTrustDeviceTypeIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                // Every text event is handed to parseResults, and the loop stops only at the
                // closing currentrustdevicetype tag.
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("currentrustdevicetype")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
