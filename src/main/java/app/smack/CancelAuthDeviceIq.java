/*
 * Builds an XMPP get IQ that asks the server to cancel authorization of one device, and parses the
 * server's reply into a protobuf response. The deviceId constructor produces the outgoing request,
 * whose child element carries a Base64-encoded CancelAuthDeviceRequest. The no-argument
 * constructor is what the nested Provider instantiates when a reply arrives. The Provider feeds
 * each text node to parseResults, which decodes it and runs it through IqResponseUtils before
 * getmResponse exposes it.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CancelAuthDeviceIq extends AkeyIQ {
    private final String tag = CancelAuthDeviceIq.class.getSimpleName();
    private String result;
    private boolean useRequest = true;

    private String deviceId;

    private Akeychat.CancelAuthDeviceResponse response;
    public CancelAuthDeviceIq(){
        super("cancelauthdevice","http://akey.im/protocol/xmpp/iq/cancelauthdevice");
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public CancelAuthDeviceIq(String deviceId) {
        super("cancelauthdevice", "http://akey.im/protocol/xmpp/iq/cancelauthdevice");

        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.deviceId = deviceId;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder builder) {
        // Ends the child element's start tag so that the optional elements appended below become
        // its children.
        builder.append(">");
        if (useRequest){
            Akeychat.CancelAuthDeviceRequest.Builder b = Akeychat.CancelAuthDeviceRequest.newBuilder();
            b.setDeviceId(deviceId);
            byte[] bytes = b.build().toByteArray();
            builder.optElement("req", ak.im.doc.Base64Codec.encodeBytes(bytes));
        }else {
            builder.optElement("result", result);
        }
        return builder;
    }

    public Akeychat.CancelAuthDeviceResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            result = parser.getText();
            // The text node is a Base64 protobuf. A decode or parse failure is caught below, so
            // response keeps its previous value, which is null on a fresh instance.
            response = Akeychat.CancelAuthDeviceResponse.parseFrom(ak.im.doc.Base64Codec.decode(result));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class Provider extends IQProvider {

        public Provider(){

        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CancelAuthDeviceIq cancelAuthDeviceIq = new CancelAuthDeviceIq();
            boolean done = false;
            // Every text event is handed to parseResults, so a later text node overwrites an
            // earlier one; the loop stops at the closing cancelauthdevice tag.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    cancelAuthDeviceIq.parseResults(parser);
                }else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("cancelauthdevice")) {
                    done = true;
                }
            }
            return cancelAuthDeviceIq;
        }
    }
}
