/*
 * Sends an offline-trust-device request for one device id as a "get" IQ to the server domain and
 * holds the decoded reply. useRequest starts true, so serialization writes a Base64
 * OfflienTrustDeviceRequest inside "req". The nested provider builds replies with the no-argument
 * constructor, whose deviceId is null. Reply text is decoded into OfflienTrustDeviceResponse and
 * passed through IqResponseUtils.dealIqResponseParam.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class OfflineTrustDeviceIQ extends AkeyIQ {
    private final String tag = OfflineTrustDeviceIQ.class.getSimpleName();
    private boolean useRequest = true;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // Protobuf builders reject null strings, so deviceId must come from the one-argument
        // constructor before this IQ is serialized.
        if (useRequest) {
            Akeychat.OfflienTrustDeviceRequest.Builder builder = Akeychat.OfflienTrustDeviceRequest.newBuilder();
            builder.setDeviceId(deviceId);
            Akeychat.OfflienTrustDeviceRequest req = builder.build();
            String base64Req = ak.im.doc.Base64Codec.encodeBytes(req.toByteArray());
            xml.optElement("req", base64Req);
        } else {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public OfflineTrustDeviceIQ() {
        super("offlinetrustdevice", "http://akey.im/protocol/xmpp/iq/offlinetrustdevice");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    private String deviceId;
    private Akeychat.OfflienTrustDeviceResponse response;


    public Akeychat.OfflienTrustDeviceResponse getmResponse() {
        return response;
    }

    /**
     * Keeps the raw text in resultText, then decodes it. Failures are only printed, leaving
     * response null or at its earlier value.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.OfflienTrustDeviceResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String resultText;

    /**
     * Uses the same type and recipient as the no-argument constructor and sets no sender.
     */
    public OfflineTrustDeviceIQ(String deviceId) {
        super("offlinetrustdevice", "http://akey.im/protocol/xmpp/iq/offlinetrustdevice");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.deviceId = deviceId;
    }


    public static class OfflineTrustDeviceIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception {
            OfflineTrustDeviceIQ result = new OfflineTrustDeviceIQ();
            boolean done = false;
            // Every text node until the closing offlinetrustdevice tag is passed to parseResults.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (name.equals("offlinetrustdevice")) {
                        done = true;
                    }
                }
            }
            return result;
        }

    }

}
