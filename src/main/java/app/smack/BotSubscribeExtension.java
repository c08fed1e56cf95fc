/*
 * Carries a bot-subscription presence inside an XMPP extension element named "x". The nested
 * provider reads the element's text as Base64, decodes it into a BotSubscribePresence protobuf and
 * stores it on a new extension object. toXML writes the element back out. Decoding and parser
 * failures are logged rather than thrown, so callers of getSubscribedMessage must expect null.
 */
package app.smack;

import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class BotSubscribeExtension implements ExtensionElement {
    public static String elementName ="x";
    public static String namespace = "http://akey.im/protocol/xmpp/iq/subscribebot";
    /**
     * Set only by the provider's parse loop; it stays null when no text was seen or decoding
     * failed.
     */
    private Akeychat.BotSubscribePresence subscribedPresence;

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    public Akeychat.BotSubscribePresence getSubscribedMessage() {
        return subscribedPresence;
    }

    public static class BotSubscribeExtensionProvider extends ExtensionElementProvider<BotSubscribeExtension> {


        /**
         * Returns null instead of throwing when Base64 or protobuf decoding fails, after printing
         * and logging the exception.
         */
        private Akeychat.BotSubscribePresence decodePresence(String base64Presence) throws Exception {
            Akeychat.BotSubscribePresence pre=null;
            try{
                pre = Akeychat.BotSubscribePresence.parseFrom(ak.im.doc.Base64Codec.decode(base64Presence));
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("FollowChannelPresence", "parse result excp");
            }
            return pre;
        }
        @Override
        public BotSubscribeExtension parse(XmlPullParser parser, int arg1) throws Exception {
            boolean done = false;
            BotSubscribeExtension notify=new BotSubscribeExtension();
            try {
                // Each text event overwrites the presence, so if the element yields several text
                // chunks only the last decoded one is kept. The loop ends at the closing "x" tag.
                while (!done) {
                    int eventType = parser.next();
                    String n = parser.getName();
                    if (eventType == XmlPullParser.TEXT) {
                        notify.subscribedPresence = decodePresence(parser.getText());
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (n.equals("x")) {
                            done = true;
                        }
                    }
                }
            } catch (Exception e) {
                // A parser exception also ends the loop, and the partly filled extension is still
                // returned.
                Log.w("FollowChannelPresence", "parse excp");
                e.printStackTrace();
            }
            return notify;
        }

    }
    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<");
        buf.append(getElementName());
        buf.append(" xmlns=\"");
        buf.append(getNamespace());
        buf.append("\">");
        // Writes a readable protobuf dump, or the object's identity string when no presence was
        // parsed, rather than the Base64 text that parse expects.
        if(subscribedPresence !=null)
            buf.append("type:" + subscribedPresence.toString());
        else
            buf.append("packet hash:" + this);
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

}
