/*
 * Requests a page of top articles by index and length and decodes the server's base64 protobuf
 * reply into a TopArticleQueryResponse. The two-argument constructor sets isRequest, which makes
 * getIQChildElementBuilder write a req element. The provider's bare instance instead echoes any
 * raw result text. parseResults stores the raw text, decodes it, passes it through
 * IqResponseUtils, and keeps the returned response.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TopArticleQueryIq extends AkeyIQ {

    private String resultXml;
    private boolean isRequest;
    private Akeychat.TopArticleQueryResponse response;

    private long length, index;


    public TopArticleQueryIq(long index,long length){
        super("toparticle", "http://akey.im/protocol/xmpp/iq/toparticle");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender JID comes from UserManager, so the current user has to be loaded before this
        // IQ is built.
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.index=index;
        this.length=length;
        isRequest = true;
    }



    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.TopArticleQueryRequest.Builder builder = Akeychat.TopArticleQueryRequest.newBuilder();

            // Paging values go out unchanged; for example, index 0 with length 10 is encoded as
            // index 0, len 10.
            builder.setIndex(index);
            builder.setLen(length);
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // No result element is written when no text node was parsed.
            if (resultXml != null) {
                xml.optElement("result", resultXml);
            }
        }
        return xml;
    }

    public Akeychat.TopArticleQueryResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultXml = parser.getText();
            response = Akeychat.TopArticleQueryResponse.parseFrom(ak.im.doc.Base64Codec.decode(resultXml));
            Akeychat.OpBaseResult result = response.getResult();
            response = IqResponseUtils.dealIqResponseParam(result, response);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w("QueryNewsIQ", "encounter excp in parse results" + ex.getMessage());
        }
    }


    public static class TopArticleQueryProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            TopArticleQueryIq result = new TopArticleQueryIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                }
                if (eventType == XmlPullParser.END_TAG) {
                    // Parsing stops only at the end of the outer toparticle element.
                    if (parser.getName().equals("toparticle")) {
                        done = true;
                    }
                }
            }
            return result;
        }
    }

    public TopArticleQueryIq() {
        super("toparticle", "http://akey.im/protocol/xmpp/iq/toparticle");
    }


}
