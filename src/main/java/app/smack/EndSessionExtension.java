/*
 * Parses and re-serializes the server's end-of-session extension: the provider reads the element's
 * text, decodes it as a Base64 EndSessionInfo protobuf, and swaps in a local error description
 * when one exists for the returned code. The raw Base64 text is kept in content, and toXML writes
 * that text back out inside the same element and namespace.
 */
package app.smack;

import ak.im.utils.AkeyChatUtils;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Extension carrying the server's end-of-session info.
 */

public class EndSessionExtension implements ExtensionElement {

    /**
     * The provider matches this name on the closing tag, and toXML writes it as the element name.
     */
    public static String ELEMENT_NAME = "endsessioninfo";
    public static String NAMESPACE = "jabber:client";
    public static String BIND_NAMESPACE = "http://jabber.org/protocol/httpbind";


    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    String content;
    /**
     * Stays null until a text event decodes successfully.
     */
    Akeychat.EndSessionInfo endSessionInfo = null;


    public String getmContent() {
        return content;
    }

    public Akeychat.EndSessionInfo getmResponse() {
        return endSessionInfo;
    }

    /**
     * Any exception is swallowed silently, so a failed decode leaves endSessionInfo null or at its
     * last successful value, while content still holds the raw text.
     */
    protected void parseEndSessionInfo(XmlPullParser parser) throws Exception {
        try {
            content = parser.getText();
            endSessionInfo = Akeychat.EndSessionInfo.parseFrom(ak.im.doc.Base64Codec.decode(content));
            int code = endSessionInfo.getCode();
            String params = endSessionInfo.getParams();
            String ret = AkeyChatUtils.getLocalErrorByReturnCode(code,params);
            // The server's description is replaced only when getLocalErrorByReturnCode yields
            // non-empty text for this code and params; otherwise it is kept.
            if (!TextUtils.isEmpty(ret)) {
                Akeychat.EndSessionInfo.Builder builder = Akeychat.EndSessionInfo.newBuilder(endSessionInfo);
                builder.setDescription(ret);
                endSessionInfo = builder.build();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public CharSequence toXML() {
        StringBuilder builder = new StringBuilder();
        builder.append("<").append(getElementName());
        builder.append(" xmlns").append("=").append("\"")
                .append(getNamespace()).append("\">");
        if(!TextUtils.isEmpty(content)){
            builder.append(content);
        }
        builder.append("</").append(getElementName()).append(">");
        return builder.toString();
    }


    public static class EndSessionExtensionProvider extends ExtensionElementProvider<EndSessionExtension> {

        @Override
        public EndSessionExtension parse(XmlPullParser parser, int alreadyReadDepth) throws Exception {
            EndSessionExtension endSessionInfo = new EndSessionExtension();
            boolean done = false;
            // Every text event until the closing endsessioninfo tag is decoded, and the last one
            // wins.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    endSessionInfo.parseEndSessionInfo(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(ELEMENT_NAME)) {
                    done = true;
                }
            }
            return endSessionInfo;
        }
    }
}
