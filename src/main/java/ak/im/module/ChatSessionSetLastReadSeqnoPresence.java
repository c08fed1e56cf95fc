/*
 * An XMPP extension element that carries a single text payload, held in protobuf, and can write
 * itself back out as XML. Provider.parse starts just inside the element and passes each text event
 * to parseResults. It stops at the first closing tag whose name equals ELEMENT. toXML rebuilds the
 * element: an opening tag with the NAME_SPACE attribute, the payload if there is one, and the
 * closing tag.
 */
package ak.im.module;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChatSessionSetLastReadSeqnoPresence implements ExtensionElement {
    public static String ELEMENT = "x";
    public static String NAME_SPACE = "http://chat.example/protocol/xmpp/presence/set_session_read_seq";
    private static final String TAG = "ChatSessionSetLastReadSeqnoPresence";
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
            // Each call overwrites protobuf, so if the parser reports several text events before
            // the end tag, only the last one is kept. An exception from getText is swallowed and
            // leaves the previous value, which may be null.
            protobuf = parser.getText();
        } catch (Exception e) {
        }
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName());
        buf.append(" xmlns=\"").append(getNamespace()).append("\">");
        // A null or empty payload gives an element with no body, such as <x xmlns="..."></x>.
        if (!TextUtils.isEmpty(protobuf)) {
            buf.append(protobuf);
        }
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    public static class Provider extends ExtensionElementProvider<ChatSessionSetLastReadSeqnoPresence> {

        public Provider() {
            super();
        }

        @Override
        public ChatSessionSetLastReadSeqnoPresence parse(XmlPullParser parser, int initialDepth) throws Exception {
            ChatSessionSetLastReadSeqnoPresence sessionSetLastReadSeqnoPresence = new ChatSessionSetLastReadSeqnoPresence();
            boolean done = false;
            while (!done) {
                // Advances before testing, so the start tag the provider was handed is never
                // re-examined.
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    sessionSetLastReadSeqnoPresence.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(ChatSessionSetLastReadSeqnoPresence.ELEMENT)) {
                    done = true;
                }
            }
            return sessionSetLastReadSeqnoPresence;
        }
    }
}
