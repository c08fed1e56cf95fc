/*
 * Builds a get IQ asking the server for the device auth list and decodes the reply. A request
 * carries a Base64 payload in a req element. For replies, the nested provider creates a fresh
 * instance and passes each text node to parseResults. parseResults decodes the text into a
 * DeviceAuthListResponse, which callers read through getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import ak.im.doc.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class DeviceAuthListIq extends AkeyIQ {

    private final String tag = DeviceAuthListIq.class.getSimpleName();

    private Akeychat.DeviceAuthListResponse response;
    private String responseText;
    private boolean isRequest=true;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening tag of the child element so the payload element can follow as its
        // content.
        xml.append(">");
        if (isRequest){
            // The request payload is the Base64 encoding of an empty byte array, so the req
            // element carries no protobuf fields.
            xml.optElement("req", Base64Codec.encodeBytes((("").getBytes())));
        }else{
            xml.optElement("result",responseText);
        }
        return xml;
    }

    public Akeychat.DeviceAuthListResponse getmResponse() {
        return response;
    }


    /**
     * Stores the raw Base64 text, decodes it into a DeviceAuthListResponse and replaces that with
     * what dealIqResponseParam returns for its result field. Any failure is printed and swallowed,
     * so response keeps its last assigned value, which is null if nothing has decoded yet.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            response = Akeychat.DeviceAuthListResponse.parseFrom(Base64Codec.decode(responseText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DeviceAuthListIq(){
        super(DeviceAuthListProvider.mDeviceAuthListStr, DeviceAuthListProvider.mDeviceAuthListNS);
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public DeviceAuthListIq(String jid, String resource){
        super(DeviceAuthListProvider.mDeviceAuthListStr, DeviceAuthListProvider.mDeviceAuthListNS);
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class DeviceAuthListProvider extends IQProvider {

        static final String mDeviceAuthListNS = "http://messenger.example/protocol/xmpp/iq/deviceauthlist";
        static final String mDeviceAuthListStr = "deviceauthlist";

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

            DeviceAuthListIq result = new DeviceAuthListIq();
            int eventType;
            boolean done = false;
            // Reads events until an end tag named deviceauthlist. Every text event before it,
            // whitespace included, goes to parseResults, so the last text node decides the stored
            // response.
            while (!done) {
                eventType = parser.next();
                if (eventType == XmlPullParser.TEXT){
                    result.parseResults(parser);
                }
                else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(mDeviceAuthListStr)) {
                        done = true;
                    }
                }
            }
            return result;

        }
    }

}
