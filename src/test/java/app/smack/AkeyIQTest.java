/*
 * Serialises an anonymous AkeyIQ built from a JidPair and checks how its XML opens: the
 * multi-language attribute first, then "to" taken from the pair's second JID and "from" from its
 * first.
 */
package app.smack;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AkeyIQTest {

    /** Every app IQ asks the server for multi-language replies and is addressed from its JidPair. */
    @Test
    public void iqAsksForMultiLanguageRepliesAndTakesItsAddressesFromThePair() throws Exception {
        JidPair pair = new JidPair(JidCreate.from("ann@example.org"), JidCreate.from("example.org"));
        AkeyIQ iq = new AkeyIQ("query", "urn:test", pair) {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                // An empty child element keeps the output short; only the opening of the iq tag is
                // compared.
                xml.setEmptyElement();
                return xml;
            }
        };

        String xml = iq.toXML().toString();

        // Passing xml as the message prints the whole stanza if the prefix does not match.
        assertTrue(xml, xml.startsWith("<iq xml:app_multi_lang='v1' to='example.org' from='ann@example.org'"));
    }
}
