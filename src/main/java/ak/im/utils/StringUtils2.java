/*
 * Stateless static helpers on strings. The name and JID helpers build JIDs from the XMPP domain,
 * which is read from AppConfigManager on every call, and split JIDs back at the first '@'. The
 * resource-text helpers go through AppContextHolder. The rest are pure functions for ids, hex
 * conversion, input limits and character forms, and most of them pass null through or turn it into
 * "".
 */
package ak.im.utils;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;

import android.text.TextUtils;

import app.res.AppContextHolder;

import com.alibaba.fastjson.JSONArray;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * String helpers shared by the managers and screens: names and JIDs, unique ids, hex dumps.
 * A user name holding the splicer "#" is "user#serverId", a user of another box.
 */
public class StringUtils2 {

    public static final String SPLICER = "#";

    private static final String DEFAULT_PASSCODE = "000000";

    /**
     * An optional '+', up to four digits, then an 11-digit number that starts with 1 and a digit
     * from 3 to 9; "13900000000" and "+8613900000000" both match.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d{0,4}1[3-9]\\d{9}$");

    /**
     * Allows word characters, CJK ideographs in the range shown, space, '.', '@', '_' and '-'; the
     * + makes the empty string fail.
     */
    private static final Pattern NAME_CHARS = Pattern.compile("^[\\w\\u4e00-\\u9fa5 .@_\\-]+$");

    public static boolean isEmptyString(String s) {
        // Unlike empty, this counts a string of only whitespace as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean notEmpty(String s) {
        return !empty(s);
    }

    public static boolean isNullOrEmpty(String s) {
        // The literal text "null" counts as empty too, so a value that was turned into text from
        // null also counts as empty.
        return s == null || s.length() == 0 || "null".equals(s);
    }

    public static boolean isNullOrEmpty(Object o) {
        // Any object is judged by its toString, so an object that prints as "null" or "" counts as
        // empty.
        return o == null || isNullOrEmpty(o.toString());
    }

    /** null becomes "", other values stay. */
    public static String doEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String getEmptyStr() {
        return "";
    }

    private static String domain() {
        return AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    public static String getJidByName(String name) {
        if (name == null) return null;
        // A name that already holds '@' is taken as a full JID and returned unchanged; otherwise
        // "alice" becomes "alice@" plus the current domain.
        if (name.contains("@")) return name;
        return name + "@" + domain();
    }

    public static String getUserNameByJid(String jid) {
        if (jid == null) return null;
        int i = jid.indexOf('@');
        // Cuts at the first '@', so "a@b" gives "a"; a string without '@' comes back whole.
        return i < 0 ? jid : jid.substring(0, i);
    }

    /** A group's simple name as its room JID. */
    public static String getGroupNameBySimpleName(String simpleName) {
        if (simpleName == null) return null;
        if (simpleName.contains("@")) return simpleName;
        return simpleName + Group.GROUPNAMESPLIT + domain();
    }

    /** The session id of a chat between two names, the same whichever side asks. */
    public static String getSessionIdByName(String name1, String name2) {
        if (name1 == null || name2 == null) return null;
        // Ordering the names with compareTo makes the id symmetric: ("bob", "alice") and ("alice",
        // "bob") both give "alice_bob".
        return name1.compareTo(name2) <= 0 ? name1 + "_" + name2 : name2 + "_" + name1;
    }

    public static String getCellphoneByName(String name) {
        if (name == null) return null;
        String n = getUserNameByJid(name);
        int i = n.lastIndexOf('_');
        // The user part of the JID is cut after its last '_': "team_123@host" gives "123", and a
        // name without '_' gives its whole user part.
        return i >= 0 ? n.substring(i + 1) : n;
    }

    public static boolean isContainsSplicer(String name) {
        return name != null && name.contains(SPLICER);
    }

    /** A search keyword of the form A:B. */
    public static boolean isContainsSplicerName(String name) {
        return name != null && name.contains(":");
    }

    public static boolean bonchatJudgePhone(String s) {
        // Leading and trailing spaces are trimmed before matching; null is never a phone.
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    public static boolean checkString(String s) {
        return s != null && NAME_CHARS.matcher(s).matches();
    }

    public static String genMessageUniqueId() {
        // A random UUID with its dashes removed, which leaves 32 lower-case hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String genCtrlMessageUniqueId() {
        return "ctrl_" + genMessageUniqueId();
    }

    public static String getDefaultPasscode() {
        return DEFAULT_PASSCODE;
    }

    public static String getStrByResId(int resId) {
        return AppContextHolder.get().getString(resId);
    }

    /**
     * The text of a group tip: the string with the user it is about filled in ("you" for the
     * signed-in account, else the user's display name); a tip about no user is the string alone.
     */
    public static String generateGroupTipsContent(int resId, String group, String userJid, String selfJid) {
        // A null or empty userJid means a tip about no user.
        if (userJid == null || userJid.isEmpty()) {
            return getStrByResId(resId);
        }
        String who;
        // The full JIDs are compared, so selfJid must be in the same form as userJid for the "you"
        // text to be chosen.
        if (userJid.equals(selfJid)) {
            who = getStrByResId(app.res.StringIds.you);
        } else {
            ak.im.module.User user = ak.im.sdk.manager.UserManager.getInstance().getUserInfoByName(getUserNameByJid(userJid));
            // A user that UserManager doesn't know is shown by the bare user part of its JID.
            who = user == null ? getUserNameByJid(userJid) : user.getDisplayName();
        }
        return getStrByResId(resId, who);
    }

    /** The string with its format arguments filled in. */
    public static String getStrByResId(int resId, Object... formatArgs) {
        return AppContextHolder.get().getString(resId, formatArgs);
    }

    /**
     * The part of source that still fits after current, so that both together hold at most max
     * characters.
     */
    public static String getInputContent(String current, String source, int max) {
        // With max 10 and current "abcdef", 4 characters of room are left, so source "12345"
        // becomes "1234"; a null current counts as length 0.
        int room = max - (current == null ? 0 : current.length());
        // No room, or a current text already over max, gives "" rather than a negative substring
        // end.
        if (source == null || room <= 0) return "";
        return source.length() <= room ? source : source.substring(0, room);
    }

    /** A name longer than limit is cut to limit characters and ends with "...". */
    public static String dealNameWithLimit(String name, int limit) {
        if (name == null || name.length() <= limit) return name;
        // The result is limit plus three characters long: limit 3 turns "abcdef" into "abc...".
        return name.substring(0, limit) + "...";
    }

    public static String getStringWithSymbolPrefix(String s) {
        // Null and empty both give "", so a bare "-" is never produced.
        if (TextUtils.isEmpty(s)) return "";
        return "-" + s;
    }

    /** Full-width characters to their half-width forms. */
    public static String toSemiangle(String s) {
        if (s == null) return null;
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space becomes an ordinary space.
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                // Full-width forms sit 65248 above their ASCII forms: U+FF21 minus 65248 is
                // U+0041, "A". The exclusive bounds cover U+FF01 to U+FF5E.
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /** The ten digits in a new random order, for a scrambled keypad. */
    public static List<String> randomArr() {
        List<String> digits = new ArrayList<>();
        for (int i = 0; i < 10; i++) digits.add(String.valueOf(i));
        // Collections.shuffle without a Random argument uses its own default source of randomness.
        Collections.shuffle(digits);
        return digits;
    }

    /** The switch stored as text in the database: "1" or "true" is on. */
    public static boolean getDBSwicth(String s) {
        // Any other text, including null, "0" and "false", means off; "true" matches in any letter
        // case.
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    /** A binding id is "serial@type": its serial number. */
    public static String getAKeySn(String bindingId) {
        if (bindingId == null) return null;
        int i = bindingId.indexOf('@');
        return i < 0 ? bindingId : bindingId.substring(0, i);
    }

    /** A binding id is "serial@type": its key type, such as akey.sw. */
    public static String getAKeyTypeByName(String bindingId) {
        if (bindingId == null) return null;
        int i = bindingId.indexOf('@');
        // Takes the text after the first '@'; an id without '@' has no type and gives null.
        return i < 0 ? null : bindingId.substring(i + 1);
    }

    /** The 64-byte user id written into a key, as hex: SHA-512 of the user name. */
    public static String getAKeyUserIdByName(String name) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            // SHA-512 always yields 64 bytes, so the hex text is 128 characters long. A null name
            // throws inside the try and comes out as IllegalStateException.
            return bytesToHexString(md.digest(name.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The path of url after its cloud key (its domain prefix), or "" when url is not under it. */
    /** Whether the text holds a web address. */
    public static boolean ifWebAddress(String text) {
        // Uses find, not matches, so an address anywhere inside longer text counts.
        return text != null && android.util.Patterns.WEB_URL.matcher(text).find();
    }

    public static String parseForDownloadKey(String key, String url) {
        if (TextUtils.isEmpty(key) || url == null) return "";
        // Uses the first place where key occurs in url: key "bucket" in "x/bucket/a/b" leaves
        // "a/b" once the leading '/' is dropped.
        int i = url.indexOf(key);
        if (i < 0) return "";
        String rest = url.substring(i + key.length());
        return rest.startsWith("/") ? rest.substring(1) : rest;
    }

    /** No full sync is needed when the remote version is just step ahead of the local one. */
    public static boolean dontNeedSyncAllGroup(long local, long remote, int step) {
        // Only an exact step counts: local 5, remote 6 and step 1 give true, while remote 7 or
        // remote 5 give false.
        return remote - local == step;
    }

    public static String generateListString(List<String> list, String separator) {
        // A null list gives "", and so does an empty list.
        if (list == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) sb.append(separator);
            sb.append(s);
        }
        return sb.toString();
    }

    public static JSONArray arrayListToJsonArray(List<String> list) {
        JSONArray arr = new JSONArray();
        // A null list gives an empty JSON array rather than null.
        if (list != null) arr.addAll(list);
        return arr;
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // b & 0xff widens the byte without sign extension, so -1 prints as "ff", not "ffffffff";
        // the digits are lower case, two per byte.
        for (byte b : bytes) sb.append(String.format(Locale.US, "%02x", b & 0xff));
        return sb.toString();
    }

    public static String getHexString(byte[] bytes) {
        return bytesToHexString(bytes);
    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        // Two hex digits make one byte, so "0aff" gives {0x0a, (byte) 0xff}. With an odd length
        // the last digit has no pair and is not read.
        byte[] data = new byte[len / 2];
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /** A hex dump, sixteen bytes a line. */
    public static String printableBytes(byte[] bytes) {
        if (bytes == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format(Locale.US, "%02X", bytes[i] & 0xff));
            // Every byte is followed by a separator, a newline after each sixteenth byte and a
            // space otherwise, so the text always ends with one of them.
            sb.append((i % 16 == 15) ? "\n" : " ");
        }
        return sb.toString();
    }

    /** Index of the first non-ASCII character of s (a safe place to cut it), or its length when all are ASCII. */
    public static int string2Asii(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0x7F) return i;
        }
        return s.length();
    }

    /** The UTF-16 code of the first character of s as four lower-case hex digits (e.g. "d83d"); "" for an empty s. */
    public static String string2Unicode(String s) {
        if (s == null || s.isEmpty()) return "";
        // Only the first UTF-16 char is read, so a character outside the basic plane yields its
        // high surrogate.
        return String.format("%04x", (int) s.charAt(0));
    }
}
