/*
 * Builds a paged public-user search and turns its reply into User objects. The package-private
 * constructor lets subclasses reuse the element writer, which writes whatever request() returns.
 * They also reuse the static parse loop, which stops at the instance's own child element name. A
 * reply instance fills response from its text. getTotalCount and getPublicUsers then read it,
 * giving 0 and an empty list when nothing was decoded.
 */
package app.smack;

import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Get-type IQ searching the public users (the address book) by a text, a page at a time; the reply
 * holds the page's users and the total count of matches. Request and reply are Base64-encoded
 * protobuf.
 */
public class PublicUserQueryIq extends AkeyIQ {
    private static final String ELEMENT = "publicuserquery";

    private String search;
    private int index, len;
    private boolean paging;
    /**
     * Set only by the public constructor; instances made for parsing leave it false, so request()
     * returns null for them.
     */
    private boolean isQuery;
    private Akeychat.PublicUserQueryResponse response;

    PublicUserQueryIq(String element, String namespace, JidPair pair) {
        super(element, namespace, pair);
    }

    public PublicUserQueryIq(String search, int index, int len, Boolean paging, JidPair pair) {
        this(ELEMENT, "http://akey.im/protocol/xmpp/iq/" + ELEMENT, pair);
        this.search = search;
        this.index = index;
        this.len = len;
        // A null Boolean counts as false, so no unboxing of null happens here.
        this.paging = paging != null && paging;
        isQuery = true;
        setType(Type.get);
        // Only when no pair is given is the server domain set as the recipient.
        if (pair == null) setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    /** The request, Base64-encoded protobuf; a reply instance sends none. */
    protected String request() {
        if (!isQuery) return null;
        Akeychat.PublicUserQueryRequest.Builder builder = Akeychat.PublicUserQueryRequest.newBuilder();
        if (search != null) builder.setSearch(search);
        builder.setIndex(index).setLen(len).setPaging(paging);
        return ak.im.doc.Base64Codec.encodeBytes(builder.build().toByteArray());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // optElement skips the element when request() is null, so reply instances write only an
        // empty child.
        xml.optElement("req", request());
        return xml;
    }

    public long getTotalCount() {
        return response == null ? 0 : response.getTotal();
    }

    /** The users of this page; a user of another server gets that server's domain. */
    public List<User> getPublicUsers() {
        List<User> users = new ArrayList<>();
        if (response == null) return users;
        // The sender's domain is handed to generateAStranger for every user; with no sender, an
        // empty domain is passed.
        String domain = getFrom() == null ? "" : getFrom().getDomain().toString();
        for (Akeychat.StrangerInfo info : response.getPublicUserListList()) {
            User u = UserManager.getInstance().generateAStranger(info, domain);
            // Users for which generateAStranger returns null are dropped, so the list can be
            // shorter than the reply's.
            if (u != null) users.add(u);
        }
        return users;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            response = Akeychat.PublicUserQueryResponse.parseFrom(ak.im.doc.Base64Codec.decode(parser.getText()));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic so each provider gets back its own subclass. The end tag is matched against the
     * instance's child element name, so every subclass stops at its own element.
     */
    static <T extends PublicUserQueryIq> T parse(T iq, XmlPullParser parser) throws Exception {
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
                iq.parseResults(parser);
            } else if (eventType == XmlPullParser.END_TAG && iq.getChildElementName().equals(parser.getName())) {
                done = true;
            }
        }
        return iq;
    }

    public static class PublicUserQueryIqProvider extends IQProvider<PublicUserQueryIq> {

        @Override
        public PublicUserQueryIq parse(XmlPullParser parser, int initialDepth) throws Exception {
            return PublicUserQueryIq.parse(new PublicUserQueryIq(ELEMENT, "http://akey.im/protocol/xmpp/iq/" + ELEMENT, null), parser);
        }
    }
}
