package app.smack;

import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Presence extension element "x" in the subscribechannel namespace: a channel the user now follows
 * (its text is a base64 ChannelSubscribePrecense).
 */
public class SubscribeChannelExtension implements ExtensionElement {
    public static String elementName = "x";
    public static String namespace = "http://akey.im/protocol/xmpp/iq/subscribechannel";
    private Akeychat.ChannelSubscribePrecense subscribedPresence;

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    public Akeychat.ChannelSubscribePrecense getSubscribedMessage() {
        return subscribedPresence;
    }

    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder();
        xml.append("<").append(elementName).append(" xmlns=\"").append(namespace).append("\">");
        if (subscribedPresence != null) {
            xml.append(ak.im.doc.Base64Codec.encodeBytes(subscribedPresence.toByteArray()));
        }
        xml.append("</").append(elementName).append(">");
        return xml.toString();
    }

    public static class SubscribeChannelExtensionProvider extends ExtensionElementProvider<SubscribeChannelExtension> {

        @Override
        public SubscribeChannelExtension parse(XmlPullParser parser, int initialDepth) throws Exception {
            SubscribeChannelExtension extension = new SubscribeChannelExtension();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    try {
                        extension.subscribedPresence = Akeychat.ChannelSubscribePrecense.parseFrom(ak.im.doc.Base64Codec.decode(parser.getText()));
                    } catch (Exception e) {
                        Log.w("FollowChannelPresence", "parse result excp " + e.getMessage());
                    }
                } else if (eventType == XmlPullParser.END_TAG && elementName.equals(parser.getName())) {
                    done = true;
                }
            }
            return extension;
        }
    }
}
