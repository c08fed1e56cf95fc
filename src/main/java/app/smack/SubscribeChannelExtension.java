/*
 * Reads a presence child that carries a Base64-encoded channel subscription message. The provider
 * walks the parser to the closing "x" tag, decoding every text node into the extension's field.
 * getSubscribedMessage returns the decoded value or null. toXML writes a readable form of that
 * value.
 */
package app.smack;

import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Presence extension element "x" in the subscribechannel namespace. Its text is a base64
 * ChannelSubscribePrecense.
 */
public class SubscribeChannelExtension implements ExtensionElement {
    /**
     * Static and not final; the getters read the current values on every call.
     */
    public static String elementName = "x";
    public static String namespace = "http://akey.im/protocol/xmpp/iq/subscribechannel";
    /**
     * Filled only by the provider's parse, which writes the field directly; null until a text node
     * decodes.
     */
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

    /**
     * The body is the protobuf's toString, or the object's identity when nothing was decoded. It
     * is not the base64 form the provider reads.
     */
    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder();
        xml.append("<").append(getElementName());
        xml.append(" xmlns=\"").append(getNamespace());
        xml.append("\">");
        if (subscribedPresence != null) {
            xml.append("type:" + subscribedPresence.toString());
        } else {
            // The class does not override toString, so this prints the class name and hash code.
            xml.append("packet hash:" + this);
        }
        xml.append("</").append(getElementName());
        xml.append(">");
        return xml.toString();
    }


    public static class SubscribeChannelExtensionProvider
            extends ExtensionElementProvider<SubscribeChannelExtension> {

        /**
         * Any decode or parse failure yields null instead of an exception.
         */
        private Akeychat.ChannelSubscribePrecense decodePresence(String text) throws Exception {
            // A failed decode returns null, which then replaces any earlier decoded value in
            // parse.
            Akeychat.ChannelSubscribePrecense d = null;
            try {
                d =
                        Akeychat.ChannelSubscribePrecense.parseFrom(ak.im.doc.Base64Codec.decode(text));
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("FollowChannelPresence", "parse result excp");
            }
            return d;
        }

        @Override
        public SubscribeChannelExtension parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            // No attributes are read; only text events and the end tag matter.
            SubscribeChannelExtension extension = new SubscribeChannelExtension();
            boolean done = false;
            while (!done) {
                try {
                    int eventType = parser.next();
                    // The name is only dereferenced on END_TAG. For TEXT events it may be null.
                    String name = parser.getName();
                    if (eventType == XmlPullParser.TEXT) {
                        // If several text nodes appear, the last one decoded wins.
                        extension.subscribedPresence = decodePresence(parser.getText());
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // Any closing "x" ends parsing.
                        if (name.equals("x")) {
                            done = true;
                        }
                    }
                } catch (Exception e) {
                    // An exception from the parser ends the loop early, and the extension is
                    // returned with whatever was decoded so far.
                    Log.w("FollowChannelPresence", "parse excp");
                    e.printStackTrace();
                    break;
                }

            }
            return extension;
        }
    }
}
