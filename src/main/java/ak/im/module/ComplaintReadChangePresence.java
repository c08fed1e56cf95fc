/*
 * An XMPP extension element holding one text payload, keyed by ELEMENT and NAME_SPACE. Its
 * Provider builds it from incoming XML, and toXML writes it back out. Provider.parse walks forward
 * from inside the element and hands every text event to parseResults. The walk ends at the first
 * closing tag named ELEMENT. toXML then emits an opening tag with the namespace, the stored
 * payload if it is not empty, and the closing tag.
 */
package ak.im.module;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class ComplaintReadChangePresence implements ExtensionElement {
    public static String ELEMENT = "x";
    public static String NAME_SPACE = "http://chat.example/protocol/xmpp/presence/complain#read";
    private static final String TAG = "ComplaintReadChangePresence";
    private String protobuf = null;


    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }

    public String getProtobuf() {
        return protobuf;
    }


    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // Overwrites protobuf on every text event, so only the last text seen before the end
            // tag survives. Any exception from getText is discarded.
            protobuf = parser.getText();
        } catch (Exception e) {
        }
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName());
        buf.append(" xmlns=\"").append(getNamespace()).append("\">");
        // With a null or empty payload, the output is just the opening and closing tags.
        if (!TextUtils.isEmpty(protobuf)) {
            buf.append(protobuf);
        }
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    public static class Provider extends ExtensionElementProvider<ComplaintReadChangePresence> {

        public Provider() {
            super();
        }

        @Override
        public ComplaintReadChangePresence parse(XmlPullParser parser, int initialDepth) throws Exception {
            ComplaintReadChangePresence sessionShieldPresence = new ComplaintReadChangePresence();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    sessionShieldPresence.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(ComplaintReadChangePresence.ELEMENT)) {
                    done = true;
                }
            }
            return sessionShieldPresence;
        }
    }
}
