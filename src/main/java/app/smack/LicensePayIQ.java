/*
 * Creates a license order. The caller supplies an order type, a pay type and a count, and the
 * server answers with a LicenseOrderCreateResponse. The three-argument constructor marks the
 * instance as a request and addresses a get to the configured server domain.
 * getIQChildElementBuilder then encodes a LicenseOrderCreateRequest with Base64Codec as the req
 * element. LicensePayIQProvider builds a non-request instance and passes each text node to
 * parseResults, whose decoded response is read with getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class LicensePayIQ extends AkeyIQ {
    private final String className = LicensePayIQ.class.getSimpleName();
    private boolean isRequest;
    private Akeychat.OrderType orderType;
    private Akeychat.PayType payType;
    private long count;
    private String resultText;
    private Akeychat.LicenseOrderCreateResponse response;

    public LicensePayIQ() {
        super("licensepay", "http://akey.im/protocol/xmpp/iq/licenseorder");
    }

    public LicensePayIQ(Akeychat.OrderType orderType, Akeychat.PayType payType, long count) {
        // The element name is "licensepay", but the namespace ends in "licenseorder". The provider
        // matches only the element name when it looks for the end of the reply.
        super("licensepay", "http://akey.im/protocol/xmpp/iq/licenseorder");
        isRequest = true;
        this.orderType = orderType;
        this.payType = payType;
        this.count = count;
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {

            Akeychat.LicenseOrderCreateRequest.Builder builder = Akeychat.LicenseOrderCreateRequest.newBuilder();
            // Protobuf enum setters reject null, so orderType and payType must be set before the
            // request is serialized.
            builder.setOrderType(orderType);
            builder.setPayType(payType);
            builder.setCount(count);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // A parsed reply writes back its raw text. optElement leaves the element out while
            // that text is still null.
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.LicenseOrderCreateResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            // Decodes with Base64Codec, parses the protobuf, and keeps what
            // IqResponseUtils.dealIqResponseParam returns for the result field. On failure the
            // exception is printed and response keeps its earlier value, which is null if nothing
            // has parsed yet.
            this.response = Akeychat.LicenseOrderCreateResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
            this.response = IqResponseUtils.dealIqResponseParam(this.response.getResult(), this.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class LicensePayIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int alreadReadDepth)
                throws Exception {
            LicensePayIQ licensePayIQ = new LicensePayIQ();

            boolean done = false;
            // Reads events until the closing licensepay tag, passing every text node to
            // parseResults.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    licensePayIQ.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("licensepay")) {
                    done = true;
                }
            }
            return licensePayIQ;
        }

    }
}
