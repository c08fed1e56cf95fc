/*
 * Requests the details of one complaint by id and decodes the server reply into a
 * ComplainDetailsResponse. A request writes a base64 ComplainDetailsRequest inside a req element.
 * The provider builds an instance with the no-arg constructor, hands every text node to
 * parseResults, and stops at the closing complain_details tag. Unlike the sibling IQs, neither
 * constructor sets a sender address, and both constructors produce instances with isRequest true.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ComplainDetailsIq extends AkeyIQ {

    private final String displayName = ComplainDetailsIq.class.getSimpleName();
    /**
     * Only this initializer assigns the flag, so serialization always takes the req branch.
     */
    private boolean isRequest = true;
    private String detailId;
    private String resultXml;
    private Akeychat.ComplainDetailsResponse response;


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.ComplainDetailsRequest.Builder builder = Akeychat.ComplainDetailsRequest.newBuilder();
            // Sends the id that was given to the one-argument constructor.
            builder.setId(detailId);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));

        } else {
            xml.optElement("result", resultXml);
        }
        return xml;
    }

    public Akeychat.ComplainDetailsResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultXml = parser.getText();
            response = Akeychat.ComplainDetailsResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultXml));
            Akeychat.OpBaseResult result = response.getResult();
            response = IqResponseUtils.dealIqResponseParam(result, response);
            Log.i(displayName, "result is " + response.toString());
        } catch (Exception ex) {
            // Errors are printed and swallowed. response stays null if parseFrom failed, or keeps
            // the decoded value if the later processing or logging failed.
            ex.printStackTrace();
        }
    }


    public static class ComplainDetailsProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            ComplainDetailsIq result = new ComplainDetailsIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                }
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("complain_details")) {
                        done = true;
                    }
                }
            }
            return result;
        }
    }

    /**
     * The provider-side constructor still sets type get and the domain target, but it stores no
     * detail id.
     */
    public ComplainDetailsIq() {
        super("complain_details", "http://akey.im/protocol/xmpp/iq/complain_details");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public ComplainDetailsIq(String detailId) {
        super("complain_details", "http://akey.im/protocol/xmpp/iq/complain_details");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.detailId = detailId;
    }
}
