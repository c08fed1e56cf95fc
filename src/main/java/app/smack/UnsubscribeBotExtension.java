/*
 * Represents an x extension element in the unsubscribebot namespace whose text is a base64
 * BotUnSubscribePresence. The nested provider reads text nodes until the x element closes, decodes
 * each one through parsePresence, and stores the result in the extension's presence field, which
 * getSubscribedMessage returns. toXML writes the protobuf's readable text form, or the object's
 * default string when nothing was parsed, rather than the base64 payload.
 */
package app.smack;

import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class UnsubscribeBotExtension implements ExtensionElement {
    private Akeychat.BotUnSubscribePresence presence;
    /**
     * These fields are static and non-final, so getElementName and getNamespace report whatever
     * they hold at call time, for every instance.
     */
    public static String elementName = "x";
    public static String namespace = "http://akey.im/protocol/xmpp/iq/unsubscribebot";


    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    public Akeychat.BotUnSubscribePresence getSubscribedMessage() {
        return presence;
    }

    @Override
    public String toXML() {
        String xml;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        if (presence != null) {
            stringBuilder.append("type:" + presence.toString());
        } else {
            stringBuilder.append("packet hash:" + this);
        }

        stringBuilder.append("</").append(getElementName()).append(">");
        xml = stringBuilder.toString();
        return xml;
    }

    public static class UnsubscribeBotExtensionProvider extends ExtensionElementProvider<UnsubscribeBotExtension> {

        /**
         * Returns null instead of throwing when the text is not valid base64 or protobuf, so a bad
         * payload yields an extension whose presence is null.
         */
        private Akeychat.BotUnSubscribePresence parsePresence(String base64Text) throws Exception {
            Akeychat.BotUnSubscribePresence presence = null;
            try {
                presence = Akeychat.BotUnSubscribePresence.parseFrom(ak.im.doc.Base64Codec.decode(base64Text));
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.w("UnfollowBotPresence", "parse result excp");
            }
            return presence;
        }

        @Override
        public UnsubscribeBotExtension parse(XmlPullParser parser, int i) throws Exception {
            String elementName = null;
            int eventType;
            UnsubscribeBotExtension presence = new UnsubscribeBotExtension();
            boolean done = false;
            while (!done) {
                try {
                    eventType = parser.next();
                    // getName returns null for text events; the name is only dereferenced on
                    // END_TAG, where it is set.
                    elementName = parser.getName();

                    if (eventType == XmlPullParser.TEXT) {
                        String base64EncodedStr = parser.getText();
                        // Each text node overwrites the previous value, so if there are several
                        // text nodes the last one wins.
                        presence.presence = parsePresence(base64EncodedStr);
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // The match is by name only, so any nested end tag named x would also end
                        // parsing.
                        if (elementName.equals("x")) {
                            done = true;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // A stream error ends the loop, and the extension is returned with whatever
                    // was decoded before the failure.
                    Log.w("UnfollowBotPresence", "parse excp");
                    ex.printStackTrace();
                    // stop parsing once the stream fails
                    break;
                }
            }
            return presence;
        }
    }
}
