/*
 * Asks the server for a directory listing using a request with no parameters, and decodes the
 * base64 reply into a MiyunDirectoryQueryResponse. The one-argument constructor marks the IQ as a
 * request. The no-arg constructor is used by the provider, which passes each text node to
 * parseResults until the miyundirectoryquery element closes.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 获取秘云文件夹的
 * IQ
 */
public class MiyunDirectoryQueryIq extends AkeyIQ {

    private final String displayName = "MiYunDirectoryQuery";

    private String resultXml;
    private boolean isRequest;
    private Akeychat.MiyunDirectoryQueryResponse response;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            // The req element is written with empty text, because no request fields are encoded
            // for this query.
            xml.optElement("req", "");
        } else {
            // In the parsed-reply role, this writes back the raw text kept by parseResults.
            xml.optElement("result", resultXml);
        }
        return xml;
    }

    public Akeychat.MiyunDirectoryQueryResponse getResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The raw text is kept even if decoding below fails.
            resultXml = parser.getText();
            response = Akeychat.MiyunDirectoryQueryResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultXml));
            Akeychat.OpBaseResult result = response.getResult();
            response = IqResponseUtils.dealIqResponseParam(result, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static class MiyunDirectoryQueryProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MiyunDirectoryQueryIq iq = new MiyunDirectoryQueryIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                }
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("miyundirectoryquery")) {
                        done = true;
                    }
                }
            }
            return iq;
        }

    }

    public MiyunDirectoryQueryIq() {
        super("miyundirectoryquery", "http://akey.im/protocol/xmpp/iq/" + "miyundirectoryquery");
    }

    /**
     * Sets type get and addresses the bare XMPP domain; no sender address is set here.
     */
    public MiyunDirectoryQueryIq(String from) {
        super("miyundirectoryquery", "http://akey.im/protocol/xmpp/iq/" + "miyundirectoryquery");
        isRequest = true;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

}
