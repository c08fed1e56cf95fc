/*
 * Base type for the app's custom IQ stanzas. Each subclass passes the name and namespace of its
 * child element, and may also pass a pair of addresses. Every stanza it writes carries an extra
 * language attribute before the standard common attributes.
 */
package app.smack;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public abstract class AkeyIQ extends IQ {
    public AkeyIQ(String childElementName, String childElementNamespace,JidPair pair) {
        super(childElementName, childElementNamespace);
        // A null pair leaves the from and to addresses as they are.
        if(pair != null){
            setFrom(pair.getFrom());
            setTo(pair.getTo());
        }
    }

    public AkeyIQ(String childElementName, String childElementNamespace) {
        super(childElementName, childElementNamespace);
    }

    /** The name of this IQ's child element: the end tag where its providers stop parsing. */
    public String getElementName() {
        return getChildElementName();
    }

    @Override
    protected void addCommonAttributes(XmlStringBuilder xml) {
        // The value is a constant, so the attribute appears on every stanza.
        xml.optAttribute("xml:app_multi_lang", "v1");
        super.addCommonAttributes(xml);
    }
}
