/*
 * Sends the canceluserapplyinfo get IQ to the server domain and parses the Base64 protobuf reply
 * into a CancelUserApplyInfoResponse. Both constructors build the same request, and the
 * two-argument one ignores its clientID and jid. The provider creates a fresh instance, passes
 * text nodes to parseResults, and copies the code attribute of an error element into errorCode.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 取消用户申请信息
 */
public class CancelUserApplyInfoIq extends AkeyIQ {
    private final String TAG = CancelUserApplyInfoIq.class.getSimpleName();
    private Akeychat.CancelUserApplyInfoResponse response;
    private String responseText;
    /**
     * Stays an empty string unless the reply contained an error element with a non-empty code
     * attribute.
     */
    public String errorCode="";
    private boolean isRequest = true;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            // The req element carries the Base64 form of an empty byte array, so the request has
            // no payload beyond the element itself.
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes("".getBytes()));
        }else{
            xml.optElement("result", responseText);
        }

        return xml;
    }

    public Akeychat.CancelUserApplyInfoResponse getmResponse() {
        return response;
    }


    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String text = parser.getText();
            responseText = text;
            byte[] baArray = ak.im.doc.Base64Codec.decode(text);
            response = Akeychat.CancelUserApplyInfoResponse.parseFrom(baArray);
            // The reply's result field is passed to IqResponseUtils along with the reply, and its
            // return value replaces response.
            response = IqResponseUtils.dealIqResponseParam
                    (response.getResult(), response);
        } catch (Exception e) {
            // Decode errors are printed and swallowed; getmResponse then returns null or the
            // earlier value.
            e.printStackTrace();
        }
    }

    /**
     * clientID and jid are not used, so the IQ is identical to the one the no-argument constructor
     * builds.
     */
    public CancelUserApplyInfoIq(String clientID, String jid) {
        super("canceluserapplyinfo", "http://akey.im/protocol/xmpp/iq/canceluserapplyinfo");
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public CancelUserApplyInfoIq() {
        super("canceluserapplyinfo", "http://akey.im/protocol/xmpp/iq/canceluserapplyinfo");
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class CancelUserApplyInfoProvider extends IQProvider {


        //创建解析类
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

            // Each instance made here starts with isRequest true, as every instance of this class
            // does.
            CancelUserApplyInfoIq iq = new CancelUserApplyInfoIq();
            boolean done = false;
            // The closing canceluserapplyinfo tag ends parsing, whether or not text has been seen;
            // an error element also stops the loop.
            boolean isNoResult=true;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                    isNoResult=false;
                }  else if (parser.getName().equals("error")) {
                    // An error element stops the loop even if no code is present; a missing or
                    // empty code leaves errorCode as the empty string.
                    String codeStr = parser.getAttributeValue(null, "code");
                    if(!TextUtils.isEmpty(codeStr)){
                        iq.errorCode = codeStr;
                    }
                    done = true;
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("canceluserapplyinfo")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
