/*
 * An XMPP extension element whose only content is one text payload kept in protobuf. The nested
 * Provider builds it by reading forward from inside the element: every text event goes to
 * parseResults, and the loop ends at the first closing tag named ELEMENT. toXML produces the
 * reverse: an opening tag with the NAME_SPACE attribute, the payload when it is not empty, then
 * the closing tag.
 */
package ak.im.module;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class DelMessagePresence implements ExtensionElement {
    public static String ELEMENT = "x";
    public static String NAME_SPACE = "http://chat.example/protocol/xmpp/presence/singlechatmessage#delete";
    private static final String TAG = "DelMessagePresence";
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
            // A later text event replaces an earlier one, so only the final text before the end
            // tag is kept. A failure in getText is swallowed, leaving the previous value or null.
            protobuf = parser.getText();
        } catch (Exception e) {
        }
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName());
        buf.append(" xmlns=\"").append(getNamespace()).append("\">");
        // A null or empty payload gives an element with nothing between its tags.
        if (!TextUtils.isEmpty(protobuf)) {
            buf.append(protobuf);
        }
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    public static class Provider extends ExtensionElementProvider<DelMessagePresence> {

        public Provider() {
            super();
        }

        @Override
        public DelMessagePresence parse(XmlPullParser parser, int initialDepth) throws Exception {
            DelMessagePresence delMessagePresence = new DelMessagePresence();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    delMessagePresence.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(DelMessagePresence.ELEMENT)) {
                    done = true;
                }
            }
            return delMessagePresence;
        }
    }
}
