/*
 * Sorts mixed contact entries in two tiers: every non-person entry comes before every person.
 * Within each tier entries are ordered by a lower-cased pinyin key, ranked "@" first, letters next
 * and everything else last, with ties broken by plain string order.
 */
package ak.im.utils;

import ak.im.module.GroupUser;
import ak.im.module.OrgNode;
import ak.im.module.User;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders a contact list (users, group members, organisation nodes) by the pinyin of their names:
 * "@" entries first, names not starting with a letter ("#") last. Departments and other non-user
 * entries come before the people. For group members ({@code byGroupName}) the name shown in the
 * group is used, otherwise the user's own.
 */
public class ContactComparator implements Comparator<Object> {
    private final boolean byGroupName;

    public ContactComparator() {
        this(false);
    }

    public ContactComparator(boolean byGroupName) {
        this.byGroupName = byGroupName;
    }

    @Override
    public int compare(Object o1, Object o2) {
        boolean person1 = isPerson(o1);
        boolean person2 = isPerson(o2);
        if (person1 != person2) {
            // A person on the left returns 1, which places it after a department on the right.
            return person1 ? 1 : -1;
        }
        String k1 = key(o1);
        String k2 = key(o2);
        int r1 = rank(k1);
        int r2 = rank(k2);
        if (r1 != r2) {
            // Ranks are 0 to 2, so the difference cannot overflow.
            return r1 - r2;
        }
        return k1.compareTo(k2);
    }

    private static boolean isPerson(Object o) {
        return o instanceof User || o instanceof GroupUser || (o instanceof OrgNode && ((OrgNode) o).getmUser() != null);
    }

    /** 0 for "@", 1 for a letter, 2 for anything else. */
    private static int rank(String key) {
        if (key.startsWith("@")) return 0;
        // An empty key is treated as "#" and ranks 2, together with names starting with a digit or
        // symbol; for example "9abc" ranks 2 and "wang" ranks 1.
        char c = key.isEmpty() ? '#' : key.charAt(0);
        return c >= 'a' && c <= 'z' ? 1 : 2;
    }

    private String key(Object o) {
        String py;
        if (o instanceof GroupUser) {
            GroupUser member = (GroupUser) o;
            // A member without a user record falls back to its display name even when byGroupName
            // is false.
            if (byGroupName || member.getUser() == null) {
                py = PinyinUtils.getPingYin(member.getDisplayName());
            } else {
                py = pinyinOf(member.getUser());
            }
        } else if (o instanceof User) {
            py = pinyinOf((User) o);
        } else if (o instanceof OrgNode) {
            OrgNode node = (OrgNode) o;
            py = node.getmUser() != null ? pinyinOf(node.getmUser()) : PinyinUtils.getPingYin(node.getmName());
        } else {
            py = o == null ? "" : PinyinUtils.getPingYin(o.toString());
        }
        // Lower-casing here is what lets rank test only for 'a' to 'z'.
        return py == null ? "" : py.toLowerCase(Locale.US);
    }

    private static String pinyinOf(User user) {
        // A sort letter of "@" gives the key "@", which rank places ahead of every lettered name.
        if ("@".equals(user.getSortLetters())) return "@";
        String py = user.getNamepy();
        return py == null || py.isEmpty() ? PinyinUtils.getPingYin(user.getDisplayName()) : py;
    }
}
