/*
 * Decodes the payload of an "x" presence extension into an
 * Akeychat.AttentionMessageManagementPresence. The nested provider walks the element's XML events
 * and Base64Codec-decodes each text node. It parses that text as the proto and stores it on a new
 * extension, which getPresenceProtoData then exposes. toXML writes a readable text dump rather
 * than the encoded bytes, so its output does not feed back through the provider.
 */
package app.smack;

import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class AttentionMessageManagementExtension implements ExtensionElement {

    /**
     * These are public and non-final, so the getters return whatever the fields hold at call time.
     */
    public static String elementName = "x";
    public static String namespace = "http://akey.im/protocol/xmpp/presence/attentionmessagemanagement";
    /**
     * Stays null when no text node arrived or when the last one failed to decode.
     */
    private Akeychat.AttentionMessageManagementPresence presenceData;

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    public Akeychat.AttentionMessageManagementPresence getPresenceProtoData() {
        return presenceData;
    }

    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder();
        xml.append("<").append(getElementName());
        xml.append(" xmlns=\"").append(getNamespace());
        xml.append("\">");
        if (presenceData != null) {
            // Appends the proto's text form, not the Base64Codec-encoded bytes that decodePresence
            // expects.
            xml.append("type:" + presenceData.toString());
        } else {
            // With no data, the body is "packet hash:" followed by Object.toString, which is the
            // class name and hash code.
            xml.append("packet hash:" + this);
        }
        xml.append("</").append(getElementName());
        xml.append(">");
        return xml.toString();
    }


    public static class AttentionMessageManagementExtensionProvider
            extends ExtensionElementProvider<AttentionMessageManagementExtension> {

        private Akeychat.AttentionMessageManagementPresence decodePresence(String text) throws Exception {
            Akeychat.AttentionMessageManagementPresence d = null;
            try {
                d =
                        Akeychat.AttentionMessageManagementPresence.parseFrom(ak.im.doc.Base64Codec.decode(text));
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("AttentionModifyPresence", "parse result excp");
            }
            return d;
        }

        @Override
        public AttentionMessageManagementExtension parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            AttentionMessageManagementExtension extension = new AttentionMessageManagementExtension();
            boolean done = false;
            while (!done) {
                try {
                    int eventType = parser.next();
                    // getName is null for text events, but it is only dereferenced on END_TAG,
                    // where it is set.
                    String name = parser.getName();
                    if (eventType == XmlPullParser.TEXT) {
                        // A later text node overwrites an earlier one, so only the last payload,
                        // or null if that one failed, is kept.
                        extension.presenceData = decodePresence(parser.getText());
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (name.equals("x")) {
                            done = true;
                        }
                    }
                } catch (Exception e) {
                    Log.w("AttentionModifyPresence", "parse excp");
                    e.printStackTrace();
                    // A parser error ends the loop early, and the extension is still returned with
                    // whatever was decoded so far.
                    break;
                }

            }
            return extension;
        }
    }
}
