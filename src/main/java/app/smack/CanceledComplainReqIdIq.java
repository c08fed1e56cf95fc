/*
 * Builds and reads a "canceled_complain_req" get IQ addressed to the server's XMPP domain. For
 * sending, the child element carries a protobuf request holding an id, Base64-encoded inside a req
 * element. For receiving, the provider creates a bare instance and passes every text node inside
 * the element to parseResults. parseResults keeps the raw text and decodes it into a protobuf
 * response.
 */
package app.smack;

import ak.im.doc.Base64Codec;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CanceledComplainReqIdIq extends AkeyIQ {
    private final String TAG = CanceledComplainReqIdIq.class.getSimpleName();
    private Akeychat.CanceledComplainReqIDResponse response;
    private String result;
    /**
     * Selects the child content. When true, serialisation encodes a fresh request from id. When
     * false, it echoes the stored raw result text.
     */
    private boolean useRequest = true;
    private String id;

    public CanceledComplainReqIdIq() {
        super("canceled_complain_req", "http://akey.im/protocol/xmpp/iq/canceled_complain_req");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public CanceledComplainReqIdIq(String id) {
        super("canceled_complain_req", "http://akey.im/protocol/xmpp/iq/canceled_complain_req");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.id = id;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        // Closes the opening tag of the child element, so the elements that follow land inside it.
        xml.append(">");
        if (useRequest) {
            Akeychat.CanceledComplainReqIDRequest.Builder builder = Akeychat.CanceledComplainReqIDRequest.newBuilder();
            builder.setId(id);
            Log.i(TAG, "send is " + builder.toString());
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", result);
        }
        return xml;
    }

    public Akeychat.CanceledComplainReqIDResponse getmResponse()
    {
        return response;
    }

    /**
     * Reads the current TEXT event, so the provider must call it while positioned on text. Any
     * failure is printed and swallowed. result still keeps the text, but response keeps whatever
     * it held before.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String s =  parser.getText();
            result = s;
            response = Akeychat.CanceledComplainReqIDResponse.parseFrom(Base64Codec.decode(s));
            // The response goes through IqResponseUtils.dealIqResponseParam together with its
            // result part, and whatever that call returns replaces the field.
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.i(TAG, "result is " + response.toString() + ",des is " + response.getResult().getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class CanceledComplainReqProvider extends IQProvider{

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception {
            CanceledComplainReqIdIq result = new CanceledComplainReqIdIq();
            boolean done = false;
            // Reads events until an end tag named canceled_complain_req. Each text event,
            // whitespace included, calls parseResults, so the last text node decides result.
            while(!done){
                int eventType = parser.next();
                if(XmlPullParser.START_TAG == eventType){
                }
                else if(XmlPullParser.END_TAG == eventType){
                    if (parser.getName().equals("canceled_complain_req")){
                        done = true;
                    }

                }
                else if(XmlPullParser.TEXT == eventType){
                    result.parseResults(parser);
                }
            }
            return result;
        }
    }
}
