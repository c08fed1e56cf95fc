/*
 * Sends a public-user query carrying a search text, a phone list and a page window. It reuses its
 * parent's child-element writing and reply parsing. Only request() is overridden, and the parent's
 * builder writes its result as the "req" child. The provider runs the parent's shared parse loop
 * on an empty instance.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The public-user search narrowed to a list of phone numbers (the phone's contacts); the reply is
 * read as PublicUserQueryIq's.
 */
public class PublicUserPhoneQueryIq extends PublicUserQueryIq {
    private static final String ELEMENT = "publicuserphonequery";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/" + ELEMENT;

    private String search, phones;
    private int index, len;

    private PublicUserPhoneQueryIq() {
        // Passes a null JidPair; the public constructor then always addresses the server domain
        // itself.
        super(ELEMENT, NAMESPACE, null);
    }

    public PublicUserPhoneQueryIq(String search, String phones, int index, int len) {
        super(ELEMENT, NAMESPACE, null);
        this.search = search;
        this.phones = phones;
        this.index = index;
        this.len = len;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected String request() {
        // With neither phones nor search, as on the provider's instance, null is returned and no
        // "req" is written. Index and len go out only together with one of them.
        if (phones == null && search == null) return null;
        Akeychat.PublicUserPhoneQueryRequest.Builder builder = Akeychat.PublicUserPhoneQueryRequest.newBuilder();
        if (search != null) builder.setSearch(search);
        if (phones != null) builder.setPhones(phones);
        builder.setIndex(index).setLen(len);
        return ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray());
    }

    public static class PublicUserPhoneQueryIqProvider extends IQProvider<PublicUserPhoneQueryIq> {

        @Override
        public PublicUserPhoneQueryIq parse(XmlPullParser parser, int initialDepth) throws Exception {
            return PublicUserQueryIq.parse(new PublicUserPhoneQueryIq(), parser);
        }
    }
}
