/*
 * Has no fields, so every instance is the same request.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

/**
 * Set-type IQ asking the server to join the user to all of his groups at once; the server answers
 * with a plain result or an error.
 */
public class JoinAllMucRoomStanza extends AkeyIQ {

    public JoinAllMucRoomStanza() {
        super("joinallmucroom", "http://akey.im/protocol/xmpp/iq/joinallmucroom");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Makes Smack close the element with a self-closing tag, because there are no children to
        // write.
        xml.setEmptyElement();
        return xml;
    }
}
