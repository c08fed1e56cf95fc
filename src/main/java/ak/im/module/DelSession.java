/*
 * Carries a single text payload inside an "x" element with a fixed namespace, as a Smack
 * extension. The nested Provider reads parser events until the closing "x" tag and stores the text
 * through parseResults. toXML writes the stored payload back inside an element with the same name
 * and namespace.
 */
package ak.im.module;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class DelSession implements ExtensionElement {
    public static String ELEMENT = "x";
    public static String NAME_SPACE = "http://messenger.example/protocol/xmpp/presence/session#delete";

    private static final String TAG = "DelSession";
    private String protobuf;


    public static class Provider extends ExtensionElementProvider<DelSession>{
        @Override
        public DelSession parse(XmlPullParser parser, int initialDepth) throws Exception {
            DelSession tSession = new DelSession();
            boolean done = false;
            while (!done){
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT){
                    tSession.parseResults(parser);
                }else if(eventType == XmlPullParser.END_TAG && parser.getName().equals
                        (ELEMENT)){
                    done = true;
                }

            }
            return tSession;
        }

    }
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

    /**
     * Any exception from getText is swallowed, so the payload keeps its earlier value, which is
     * null if nothing was stored before.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            String str = parser.getText();
            this.protobuf = str;
        } catch (Exception e){
        }
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName());
        buf.append(" xmlns=\"").append(getNamespace()).append("\">");
        // The payload is appended as-is, without escaping, so it must already be valid element
        // content; a null or empty payload gives an element with no body.
        if (!TextUtils.isEmpty(protobuf)) {
            buf.append(protobuf);
        }
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }
}
