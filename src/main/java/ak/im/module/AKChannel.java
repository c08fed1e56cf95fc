/*
 * Models a channel entry with identity, organisation, visibility and timestamp fields. The display
 * nick is turned into pinyin once and cached, and getSortLetters uses that pinyin to pick an index
 * letter for sorted lists.
 */
package ak.im.module;

import ak.im.utils.PinyinUtils;

import android.text.TextUtils;

public class AKChannel {

    public static final String AK_CHANNEL_NAME_KEY = "12CFF710F2357181";
    public String name;
    public String nick;
    public String channelID;
    public long versionCode;
    public String avatarKey;
    public boolean isPublic;
    public String description;
    public String org;
    public String orgDes;
    public String manager;
    public boolean isDefault;

    public long createTime;
    public long updateTime;
    public long stickTime;
    private String PY;

    /**
     * A new channel starts public and not default.
     */
    public AKChannel(String name) {
        this.name = name;
        isPublic = true;
        isDefault = false;
    }

    /**
     * Computed from nick on the first call and cached, so later changes to nick are not reflected.
     */
    public String getPY() {
        if (PY == null) PY = PinyinUtils.getPingYin(nick);
        return PY;
    }

    /**
     * Uses the upper-cased first pinyin character if it is A to Z or "@". An empty pinyin or any
     * other character gives "#"; for example "wang" gives "W" and "9x" gives "#".
     */
    public String getSortLetters() {
        String sortString = null;
        String pinyin = getPY();
        if (TextUtils.isEmpty(pinyin) || pinyin.length() < 1) {
            sortString = "#";
        } else {
            sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                return sortString;
            } else if ("@".equals(sortString)) {
                return sortString;
            } else {
                return "#";
            }
        }
        return sortString;
    }

    @Override
    public String toString() {
        return "AKChannel{" +
                "versionCode=" + versionCode +
                ", name='" + name + '\'' +
                ", nick='" + nick + '\'' +
                ", channelID='" + channelID + '\'' +
                ", avatarKey='" + avatarKey + '\'' +
                ", description='" + description + '\'' +
                ", org='" + org + '\'' +
                ", orgDes='" + orgDes + '\'' +
                ", manager='" + manager + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", stickTime=" + stickTime +
                '}';
    }

    public static final String CHANNEL_SPLIT = "@channel.";
}
