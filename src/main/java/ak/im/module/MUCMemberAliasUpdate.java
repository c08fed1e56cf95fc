/*
 * A Smack extension element that carries a multi-user-chat member info update as an x element in
 * its own namespace. MemberInfo keeps the Base64 text and the protobuf
 * MucRoomUpdatePresenceMessage decoded from it. toXML writes the raw text back inside a
 * memberinfoupdate child.
 */
package ak.im.module;

import com.asim.protobuf.Akeychat;

import ak.im.doc.Base64Codec;

import org.jivesoftware.smack.packet.ExtensionElement;

public class MUCMemberAliasUpdate implements ExtensionElement {
    public static String ELEMENT="x";
    public static String NAME_SPACE="http://jabber.org/protocol/muc#memberinfoupdate";
    private static final String TAG = "MUCMemberAliasUpdate";

    private MemberInfo mMemberInfo;

    public static class MemberInfo {
        public String data;
        Akeychat.MucRoomUpdatePresenceMessage updateMessage;

        public MemberInfo(String info) {
           try {
              // data is set before decoding, so the raw text is kept even if Base64 decoding or
              // protobuf parsing throws. In that case the stack trace is printed and updateMessage
              // stays null, which getUpdateMessage then returns.
              data = info;
              updateMessage = Akeychat.MucRoomUpdatePresenceMessage.parseFrom(Base64Codec.decode(info));
           }catch (Exception ex){
               ex.printStackTrace();
           }
        }

        public Akeychat.MucRoomUpdatePresenceMessage getUpdateMessage() {
            return updateMessage;
        }
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    public MemberInfo getMemberInfo() {
        return mMemberInfo;
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }

    public void setMemberInfo(MemberInfo memberInfo) {
        this.mMemberInfo = memberInfo;
    }

    @Override
    public String toXML() {
        StringBuilder builder = new StringBuilder();
        builder.append("<").append(getElementName()).append(" xmlns")
               .append("=\"").append(getNamespace()).append("\">");
        // When no MemberInfo is set, the output is an empty x element that carries only the
        // namespace attribute.
        if(getMemberInfo()!=null){
            builder.append("<memberinfoupdate>").append(getMemberInfo().data).append("</memberinfoupdate>");
        }
        builder.append("</").append(getElementName()).append(">");
        return builder.toString();
    }
}
