/*
 * MUC item that adds four string fields to the standard affiliation, role, JID and nick data: a
 * nick name, content, a version code and a room-list version code. Each constructor forwards its
 * arguments unchanged to the matching MUCItem constructor, so the extra fields start as null. They
 * change only through their setters and are read only through their getters.
 */
package app.smack;

import org.jivesoftware.smackx.muc.MUCAffiliation;
import org.jivesoftware.smackx.muc.MUCRole;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Resourcepart;

public class MucRoomItem extends MUCItem {
    /**
     * Stored separately from the nick inherited from MUCItem; setting one does not change the
     * other.
     */
    private String nickName;
    private String content;
    private String versionCode;
    private String mucRoomListVersionCode;

    public MucRoomItem(MUCAffiliation affiliation) {
        super(affiliation);
    }

    public MucRoomItem(MUCAffiliation affiliation, Jid jid) {
        super(affiliation, jid);
    }

    public MucRoomItem(MUCAffiliation affiliation, Jid jid, String nick) {
        super(affiliation, jid, nick);
    }

    public MucRoomItem(MUCRole role) {
        super(role);
    }

    public MucRoomItem(MUCRole role, Resourcepart resourcepart) {
        super(role, resourcepart);
    }

    public MucRoomItem(MUCRole role, Resourcepart resourcepart, String nick) {
        super(role, resourcepart, nick);
    }

    /**
     * Full form, which also records the actor and the actor's nick and resource alongside
     * affiliation, role, JID and nick.
     */
    public MucRoomItem(MUCAffiliation affiliation, MUCRole role, Jid jid, String nick, Jid actor, Resourcepart actorNick, Resourcepart actorResourcepart) {
        super(affiliation, role, jid, nick, actor, actorNick, actorResourcepart);
    }

    public String getContent() {
        return content;
    }

    public String getMucRoomListVersionCode() {
        return mucRoomListVersionCode;
    }

    public String getNickName() {
        return nickName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMucRoomListVersionCode(String mucRoomListVersionCode) {
        this.mucRoomListVersionCode = mucRoomListVersionCode;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
