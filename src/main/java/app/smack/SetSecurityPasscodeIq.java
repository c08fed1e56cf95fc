/*
 * Sends a set IQ to the server domain that carries a username, a security switch value, an sn, a
 * passcode and key data, serialized as a Base64 protobuf SetSecurityPasscode in a "req" element.
 * The five-argument constructor fills these fields and marks the instance as a request. The
 * provider creates an instance with the no-argument constructor and passes every text event of the
 * reply to parseResults, which decodes a UserPublicSetResponse. It stops at the end tag that
 * matches the element name, and getResponse hands back the decoded message.
 */
package app.smack;

import ak.im.doc.Base64Codec;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SetSecurityPasscodeIq extends AkeyIQ {

    private final String logTag  = "SetSecurityPasscodeIQ";

    private String username;
    private String securitySwitch;
    private String sn;
    private String passcode;
    private String keyData;
    private String result;
    private Akeychat.UserPublicSetResponse response;
    /**
     * False by default. Only the five-argument constructor sets it, so provider-built instances
     * write the result text rather than a request.
     */
    private boolean isRequest;
    public SetSecurityPasscodeIq() {
        super("setsecuritypasscode", "http://akey.im/protocol/xmpp/iq/setsecuritypasscode");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest) {
            // All five values go through protobuf setters, which reject null, so every constructor
            // argument must be non-null before the IQ is serialized.
            Akeychat.SetSecurityPasscode.Builder reqBuilder = Akeychat.SetSecurityPasscode.newBuilder();
            reqBuilder.setUsername(username);
            reqBuilder.setSecuritySwitch(securitySwitch);
            reqBuilder.setSn(sn);
            reqBuilder.setPasscode(passcode);
            reqBuilder.setKeydata(keyData);
            // The protobuf bytes are Base64-encoded so they can be carried as element text.
            xml.optElement("req", Base64Codec.encodeBytes(reqBuilder.build().toByteArray()));
        }else {
            xml.optElement("result", result);
        }
        return xml;
    }
    protected void parseResults(XmlPullParser xpp) throws Exception{
        try {
            // Each text event replaces result and is decoded as Base64. A decode or parse failure
            // is printed and leaves response unchanged.
            result = xpp.getText();
            response = Akeychat.UserPublicSetResponse.parseFrom(Base64Codec.decode(result));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public static class SetSecurityPasscodeProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser,int type)
                throws Exception {
            SetSecurityPasscodeIq iq = new SetSecurityPasscodeIq();
            boolean done = false;

            // Reads events until the end tag named like this IQ's element, sending text events to
            // parseResults on the way.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(iq.getElementName())) {
                        done = true;
                    }
                }
            }

            return iq;
        }

    }
    /**
     * Request constructor. The sender address is built as configured username, "@", configured
     * server domain. It does not depend on the username argument, which goes only into the request
     * body.
     */
    public SetSecurityPasscodeIq(String username, String securitySwitch, String sn, String passcode, String keyData) {
        super("setsecuritypasscode", "http://akey.im/protocol/xmpp/iq/setsecuritypasscode");
        isRequest = true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        this.username = username;
        this.securitySwitch = securitySwitch;
        this.sn = sn;
        this.passcode = passcode;
        this.keyData = keyData;
    }

    /**
     * Null until a reply has been decoded.
     */
    public Akeychat.UserPublicSetResponse getResponse() {
        return response;
    }
}
