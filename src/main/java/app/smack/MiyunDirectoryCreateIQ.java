/*
 * Asks the server to create a directory with a given name and decodes the
 * MiyunDirectoryCreateResponse it returns. The two-argument constructor marks the instance as a
 * request and sends it as a set to the configured server domain. getIQChildElementBuilder encodes
 * a MiyunDirectoryCreateRequest with Base64Codec as the req element.
 * MiyunDirectoryCreateIQProvider builds a plain instance, and each text node of the reply goes
 * through parseResults. Callers read the decoded result with getResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MiyunDirectoryCreateIQ extends AkeyIQ {
    private final String className = MiyunDirectoryCreateIQ.class.getSimpleName();
    private boolean isRequest;
    private String name;
    private long timestamp;
    private String resultText;
    private Akeychat.MiyunDirectoryCreateResponse response;

    public MiyunDirectoryCreateIQ() {
        super("miyundirectorycreate", "http://akey.im/protocol/xmpp/iq/miyundirectorycreate");
    }

    public MiyunDirectoryCreateIQ(String name, long stamp) {
        super("miyundirectorycreate", "http://akey.im/protocol/xmpp/iq/miyundirectorycreate");
        isRequest = true;
        this.name = name;
        timestamp = stamp;
        // Sent as a set rather than a get, because it asks the server to create something.
        this.setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {

            Akeychat.MiyunDirectoryCreateRequest.Builder builder = Akeychat.MiyunDirectoryCreateRequest.newBuilder();
            // The generated protobuf setter throws on a null string, so a request needs a non-null
            // name.
            builder.setName(name);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // Instances created by the provider echo their raw reply text here. When no text has
            // arrived it is null, and optElement writes nothing.
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.MiyunDirectoryCreateResponse getResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            // Base64Codec decodes the text, the bytes are parsed as the response, and
            // IqResponseUtils.dealIqResponseParam's return value replaces it. Exceptions are
            // printed and swallowed, so a bad reply leaves response null.
            this.response = Akeychat.MiyunDirectoryCreateResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultText));
            this.response = IqResponseUtils.dealIqResponseParam(this.response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class MiyunDirectoryCreateIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int alreadReadDepth)
                throws Exception {
            MiyunDirectoryCreateIQ miyunDirectoryCreateIQ = new MiyunDirectoryCreateIQ();

            boolean done = false;
            // Loops until the closing miyundirectorycreate tag. Each text event in between is
            // handed to parseResults.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    miyunDirectoryCreateIQ.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("miyundirectorycreate")) {
                    done = true;
                }
            }
            return miyunDirectoryCreateIQ;
        }

    }
}
