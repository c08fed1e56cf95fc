/*
 * Holds one contact entry: a user, a group and a type string that says which of the two it is.
 */
package ak.im.module;

/**
 * 通讯录--好友or群JavaBean
 */
public class ContactorBean implements Comparable<ContactorBean> {
    private User user;
    private Group group;
    private String type;// group or user

    public ContactorBean(){
    }

    @Override
    public int compareTo(ContactorBean contactorBean) {
        return 0;
    }

}
