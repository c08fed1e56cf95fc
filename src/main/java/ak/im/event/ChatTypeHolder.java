/*
 * Holds one chat type string, which is set by the constructor and read or replaced through
 * getmChatType and setmChatType.
 */
package ak.im.event;

public class ChatTypeHolder {
    private String chatType;
    public ChatTypeHolder(String chatType){
        super();
        this.chatType=chatType;
    }

    public String getmChatType() {
        return chatType;
    }

    public void setmChatType(String chatType) {
        this.chatType = chatType;
    }
}
