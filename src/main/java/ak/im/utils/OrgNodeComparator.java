/*
 * Compares organisation-tree nodes by the users they carry. Nodes without a user come first, then
 * the mode's key is compared, and in both modes ties fall back to the lower-case pinyin of the
 * display names from PinyinUtils.
 */
package ak.im.utils;

import ak.im.module.OrgNode;
import ak.im.module.User;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders people of the organisation tree: by their sort number (mode 1, the departments' own
 * order, smaller first) or by their sort letter and then the pinyin of their names (mode 0).
 */
public class OrgNodeComparator implements Comparator<OrgNode> {
    private final int mode;

    public OrgNodeComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(OrgNode first, OrgNode second) {
        User u1 = first.getmUser();
        User u2 = second.getmUser();
        if (u1 == null || u2 == null) {
            // A node without a user sorts before one with a user, and two such nodes are equal.
            return u1 == null ? (u2 == null ? 0 : -1) : 1;
        }
        if (mode == 1) {
            // Float.compare gives a consistent order even for NaN and -0.0. For example, 1.5 comes
            // before 2.0.
            int order = Float.compare(u1.getmSortNumber(), u2.getmSortNumber());
            if (order != 0) return order;
        } else {
            int order = letter(u1).compareTo(letter(u2));
            if (order != 0) return order;
        }
        return pinyin(u1).compareTo(pinyin(u2));
    }

    private static String letter(User user) {
        // A missing letter is treated as "#", which compares below the letters A to Z ('#' is code
        // 35).
        return user.getSortLetters() == null ? "#" : user.getSortLetters();
    }

    private static String pinyin(User user) {
        String name = user.getDisplayName();
        String py = name == null ? "" : PinyinUtils.getPingYin(name);
        // Locale.ROOT keeps lower-casing independent of the device language.
        return py == null ? "" : py.toLowerCase(Locale.ROOT);
    }
}
