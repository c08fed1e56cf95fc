/*
 * Message extension that carries a Base64 protobuf SubscribedMessage inside an x element in the
 * newsubscribe namespace. The provider reads forward from the element's start, decodes each text
 * node into the extension's message, and returns at the closing x tag or at the first exception.
 * toXML writes only a readable summary of the type and subscriber, or the object's default string
 * when nothing was decoded, so its output cannot be parsed back into a message.
 */
package app.smack;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class SubscribedMessageExtension implements ExtensionElement {
    /**
     * Static fields, read through the getters, so every instance reports the same name and
     * namespace.
     */
    public static String elementName = "x";
    public static String namespace = "http://jabber.org/protocol/newsubscribe";
    private Akeychat.SubscribedMessage subscribedMessage;

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String toXML() {
        StringBuilder str = new StringBuilder();
        // Opening tag with the namespace written as a quoted xmlns attribute.
        str.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        if(subscribedMessage != null){
            str.append("type:" + subscribedMessage.getType());
            str.append(",subscriber:"+ subscribedMessage.getSubscriber());
            str.append(",and other info,ni xu yao de hua zi ji qu da yin ba");
        }else {
            // Without a decoded message, the default Object string of this instance is written
            // between the tags.
            str.append("packet hash:"+ this);
        }
        str.append("</").append(getElementName()).append(">");
        return str.toString();
    }

    public Akeychat.SubscribedMessage getSubscribedMessage() {
        return subscribedMessage;
    }

    public static class SubscribedMessageExtensionProvider extends ExtensionElementProvider<SubscribedMessageExtension>{

        @Override
        public SubscribedMessageExtension parse(XmlPullParser parser, int depth) throws Exception {
            SubscribedMessageExtension extension = new SubscribedMessageExtension();
            boolean done = false;
            while (!done) {
                try {
                    int eventType = parser.next();
                    // getName returns null for text events, but it is compared only on END_TAG,
                    // where it is set.
                    String name = parser.getName();
                    if (eventType == XmlPullParser.TEXT) {
                        // A later text node replaces the earlier message, and a failed decode
                        // stores null.
                        extension.subscribedMessage = decodeSubscribedMessage(parser.getText());
                    } else if (eventType == XmlPullParser.END_TAG && name.equals("x")) {
                        done = true;
                    }
                } catch (Exception e) {
                    // Any parser error ends the loop and returns the extension as it stands,
                    // possibly with no message.
                    e.printStackTrace();
                    break;
                }
            }
            return extension;
        }
        /**
         * Returns null instead of throwing when the text is not valid Base64 or not a
         * SubscribedMessage.
         */
        private Akeychat.SubscribedMessage decodeSubscribedMessage(String base64Msg) throws  Exception{
            Akeychat.SubscribedMessage subscribedMessage  = null;
            try {
                subscribedMessage = Akeychat.SubscribedMessage.parseFrom(ak.im.doc.Base64Codec.decode(base64Msg));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return subscribedMessage;
        }
    }
}
