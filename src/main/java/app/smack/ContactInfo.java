/*
 * Holds a contact's name, asimId, nick and friend strings, with plain getters, setters and a
 * readable toString.
 */
package app.smack;

public class ContactInfo {

    private String name;
    private String asimId;
    private String nick;
    private String friend;


    public String getmAsimId() {
        return asimId;
    }

    public String getmFriend() {
        return friend;
    }

    public String getmName() {
        return name;
    }

    public String getmNick() {
        return nick;
    }


    public void setmAsimId(String asimId) {
        this.asimId = asimId;
    }

    public void setmFriend(String friend) {
        this.friend = friend;
    }

    public void setmName(String name) {
        this.name = name;
    }


    public void setmNick(String nick) {
        this.nick = nick;
    }

    @Override
    public String toString() {
        // Null fields print as "null"; for example, setting only name "a" gives "Name :a , Nick
        // :null , AsimId :null , Friend :null".
        return "Name :" + this.name + " , Nick :" + this.nick + " , AsimId :" + this.asimId
                + " , Friend :" + this.friend;
    }

    public ContactInfo() {
        this.name = null;
        this.asimId = null;
        this.nick = null;
        this.friend = null;
    }

    /**
     * Stores the four values exactly as given, with no checks and no copying.
     */
    public ContactInfo(String name, String asimId, String nick, String friend) {
        this.name = name;
        this.asimId = asimId;
        this.nick = nick;
        this.friend = friend;
    }

}
