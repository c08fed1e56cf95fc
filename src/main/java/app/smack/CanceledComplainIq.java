/*
 * Sends a set-type IQ to the server's XMPP domain carrying a request id and an SMS code as a
 * Base64-encoded protobuf, and decodes the reply the same way. The two-argument constructor fills
 * the request fields, and the child builder encodes them into a "req" element. The provider
 * creates an instance with the no-argument constructor and hands each text event of the reply to
 * parseResults, which decodes a CanceledComplainResponse. It stops at the closing tag that matches
 * the element name, and callers then read the decoded reply through getmResponse.
 */
package app.smack;

import ak.im.doc.Base64Codec;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CanceledComplainIq extends AkeyIQ {
    private final String logTag = CanceledComplainIq.class.getSimpleName();
    private String reqId;
    private String smsCode;

    private String result;
    private Akeychat.CanceledComplainResponse response;
    private boolean isRequest = true;
    public CanceledComplainIq() {
        super("canceled_complain", "http://akey.im/protocol/xmpp/iq/canceled_complain");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Writes the '>' that ends the child element's opening tag, so the req or result element
        // appended next nests inside it.
        xml.append(">");
        if(isRequest) {
            Akeychat.CanceledComplainRequest.Builder requestBuilder =  Akeychat.CanceledComplainRequest.newBuilder();
            // Generated protobuf setters reject null, so reqId and smsCode must both be set
            // through the two-argument constructor before this IQ is serialized.
            requestBuilder.setReqid(reqId);
            requestBuilder.setSmscode(smsCode);
            // the sms code is not logged
            Log.i(logTag,"send is "+reqId);
            // The serialized protobuf bytes are Base64-encoded so the binary message can travel as
            // the text of the req element.
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        }else {
            xml.optElement("result", result);
        }
        return xml;
    }
    protected void parseResults(XmlPullParser xpp) throws Exception{
        try {
            // Each text event overwrites result, and the whole text is treated as Base64. A decode
            // or parse failure is caught below and only printed, so response keeps whatever it
            // held before, which is null for a fresh instance.
            result = xpp.getText();
            response = Akeychat.CanceledComplainResponse.parseFrom(Base64Codec.decode(result));
            // The reply's result sub-message and the full response go to dealIqResponseParam, and
            // the value it returns replaces response.
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.i(logTag,"result is "+response+",des is "+response.getResult().getDescription());

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public static class CanceledComplainProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser,int type)
                throws Exception {
            CanceledComplainIq iq = new CanceledComplainIq();
            boolean done = false;

            // Pulls parser events until the end tag of this IQ's own element. Text found anywhere
            // inside is passed to parseResults.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Only an end tag with the IQ's element name stops the loop, so end tags of
                    // nested elements are skipped.
                    if (parser.getName().equals(iq.getElementName())) {
                        done = true;
                    }
                }
            }

            return iq;
        }

    }
    /**
     * Request constructor: addresses a set IQ to the configured server domain and stores the two
     * values the child builder encodes.
     */
    public CanceledComplainIq(String reqId, String smsCode) {
        super("canceled_complain", "http://akey.im/protocol/xmpp/iq/canceled_complain");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.reqId =reqId;
        this.smsCode = smsCode;
    }

    /**
     * Returns null until a reply has been parsed successfully.
     */
    public Akeychat.CanceledComplainResponse getmResponse() {
        return response;
    }
}
