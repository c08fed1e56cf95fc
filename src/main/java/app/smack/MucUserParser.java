/*
 * Replaces Smack's standard parser for the multi-user-chat user extension so that items can carry
 * extra server data. parse walks the element and hands each known child to a helper: invite and
 * decline get their to/from attributes and optional reason, destroy goes to MUCParserUtils, and
 * each status adds a code. item goes to parseItem, which builds a MucRoomItem holding the standard
 * affiliation, role, actor and reason plus version codes, content and a nickname attribute. Each
 * helper consumes its own subtree up to its end tag before returning, so the outer loop never sees
 * the nested children.
 */
package app.smack;

import java.io.IOException;

import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smackx.muc.MUCAffiliation;
import org.jivesoftware.smackx.muc.MUCRole;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.muc.provider.MUCParserUtils;
import org.jivesoftware.smackx.muc.provider.MUCUserProvider;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Resourcepart;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MucUserParser extends MUCUserProvider {

    /**
     * Reads until the closing decline tag. With several reason children the last one wins, and
     * unknown children are passed over.
     */
    private static MUCUser.Decline parseDecline(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Attributes are read before the parser advances, because they belong to the current start
        // tag.
        EntityBareJid to = ParserUtils.getBareJidAttribute(parser, "to");
        EntityBareJid from = ParserUtils.getBareJidAttribute(parser, "from");
        boolean done = false;
        String reason = null;
        while (!done) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                switch (name) {
                    case "reason":
                        reason = parser.nextText();
                        break;
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("decline")) {
                    done = true;
                }
            }
        }
        return new MUCUser.Decline(reason, from, to);
    }

    private static MUCUser.Invite parseInvite(XmlPullParser parser) throws XmlPullParserException, IOException {
        EntityBareJid to = ParserUtils.getBareJidAttribute(parser, "to");
        // The inviter is read as an EntityJid, which may include a resource, while the decline
        // sender is read as a bare JID.
        EntityJid from = ParserUtils.getEntityJidAttribute(parser, "from");
        boolean done = false;
        String reason = null;
        while (!done) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                switch (name) {
                    case "reason":
                        reason = parser.nextText();
                        break;
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("invite")) {
                    done = true;
                }
            }
        }
        return new MUCUser.Invite(reason, from, to);
    }

    /**
     * Parses an item element, including the custom versioncode, mucroomlistversioncode
     * and content children and the nickname attribute.
     * @param parser parser positioned on the item start tag.
     */
    public static MUCItem parseItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Depth of the item start tag. The matching end tag reports the same depth, which is how
        // the loop knows the item itself closed. Example: an item at depth 3 with a versioncode
        // child at depth 4; the child's end tag reports 4, so the loop continues until an end tag
        // at depth 3.
        final int initialDepth = parser.getDepth();

        MUCAffiliation itemAffiliation = MUCAffiliation.fromString(parser.getAttributeValue("", "affiliation"));
        Resourcepart itemNick = ParserUtils.getResourcepartAttribute(parser, "nick");
        MUCRole itemRole = MUCRole.fromString(parser.getAttributeValue("", "role"));
        String itemNickName = parser.getAttributeValue("","nickname");
        Jid itemJid = ParserUtils.getJidAttribute(parser);
        Jid actorJid = null;
        Resourcepart actorNick = null;
        String reason = null;

        // The three extra fields default to empty strings, so their setters receive a non-null
        // value when a child is absent.
        String versionCode = "";
        String mucRoomListVersioncode = "";
        String content="";
        while (true) {
            int eventType = parser.next();

            // Unrecognized child tags are skipped, and their end tags sit deeper than
            // initialDepth, so they do not end the loop.
            if (eventType == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "actor":
                        actorJid = ParserUtils.getJidAttribute(parser);

                        String actorNickString = parser.getAttributeValue("", "nick");
                        if (actorNickString != null) {
                            actorNick = Resourcepart.from(actorNickString);
                        }

                        break;
                    case "reason":

                        reason = parser.nextText();

                        break;
                    case "versioncode":
                        versionCode = parser.nextText();
                        break;
                    case "mucroomlistversioncode":
                        mucRoomListVersioncode = parser.nextText();
                        break;
                    case "content":
                        content = parser.nextText();
                        break;
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {

                if (parser.getDepth() == initialDepth) {
                    MucRoomItem item = new MucRoomItem(itemAffiliation, itemRole, actorJid, reason, itemJid, itemNick, actorNick);
                    item.setVersionCode(versionCode);
                    item.setMucRoomListVersionCode(mucRoomListVersioncode);
                    item.setNickName(itemNickName);
                    item.setContent(content);
                    return item;

                }
            }
        }
    }
    @Override
    public MUCUser parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        // Every status child adds a code, while repeated invite, item, decline or destroy children
        // are each passed to a setter in turn.
        MUCUser mucUser = new MUCUser();


        while (true) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "invite":
                        mucUser.setInvite(parseInvite(parser));
                        break;
                    case "item":
                        mucUser.setItem(parseItem(parser));
                        break;
                    case "password":
                        mucUser.setPassword(parser.nextText());
                        break;
                    case "status":
                        mucUser.addStatusCode(MUCUser.Status.create(parser.getAttributeValue("", "code")));
                        break;
                    case "decline":
                        mucUser.setDecline(parseDecline(parser));
                        break;
                    case "destroy":
                        mucUser.setDestroy(MUCParserUtils.parseDestroy(parser));
                        break;
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                // initialDepth is the depth of the extension's own start tag, as passed in by
                // Smack; the closing tag at that depth ends parsing.
                if (parser.getDepth() == initialDepth) {
                    return mucUser;
                }
            }
        }
    }
}
