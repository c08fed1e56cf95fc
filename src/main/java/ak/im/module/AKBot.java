/*
 * Models a bot entry with identity, display, timestamp and menu fields, and a derived pinyin form
 * of its nick. getSortLetters builds on getPY to give one index letter for grouping bots in a
 * sorted list. getBotMenuList turns a raw JSON menu array into typed BotMenu items.
 */
package ak.im.module;

import ak.im.utils.PinyinUtils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AKBot {

    public static final String AK_BOT_NAME_KEY = "40AD75F28615AD86";
    private static final String BOT_KEY = "bot";

    public static final String DB_K_TYPE = "type";
    public static final String DB_K_NAME = "name";
    public static final String DB_K_CONTENT = "content";

    public static final String BOT_PREFIX = "bot_";
    public static final String BOT_SPLIT = "@bot.";

    public String name;
    public String nick;
    public String botID;
    public long versionCode;
    public String avatarKey;
    public String description;
    public String manager;

    public long stickTime;
    public long createTime;
    public long updateTime;

    /**
     * Cached pinyin of nick, filled on the first getPY call.
     */
    private String PY;
    /**
     * Raw JSON menu; getBotMenuList turns it into BotMenu objects.
     */
    public JSONArray menu;

    private boolean enable;
    public boolean isCustom;
    public long generateTime;
    public boolean isPublic;
    /**
     * One menu entry; type is compared against the URL (0) and TEXT (1) constants.
     */
    public static class BotMenu {

        public static final int URL = 0;
        public static final int TEXT = 1;

        public String name;
        public int type;
        public String content;

    }

    /**
     * Returns null for a null array and an empty list for an empty one. Every element must be a
     * JSON object with an integer "type", because getInteger's result is unboxed into an int
     * field.
     */
    public static List<BotMenu> getBotMenuList(JSONArray menu) {
        if (menu == null) return null;

        List<BotMenu> resultList = new ArrayList<>();
        int total = menu.size();
        for(int i = 0; i < total; i++) {
            BotMenu demo = new BotMenu();
            JSONObject menuObj = menu.getJSONObject(i);
            demo.name = menuObj.getString("name");
            demo.type = menuObj.getInteger("type");
            demo.content = menuObj.getString("content");
            resultList.add(demo);
        }
        return resultList;
    }

    /**
     * A new bot starts enabled, public, not default and not custom, with generateTime 0.
     */
    public AKBot(String name) {
        this.name = name;
        isDefault = false;
        enable = true;
        isCustom = false;
        generateTime = 0;
        isPublic = true;
    }



    /**
     * The value is computed from nick only once, so a later change to nick leaves the cached
     * pinyin as it was.
     */
    public String getPY() {
        if (PY == null) PY = PinyinUtils.getPingYin(nick);
        return PY;
    }

    public String getSortLetters() {
        String sortString = null;
        String pinyin = getPY();
        if(TextUtils.isEmpty(pinyin) || pinyin.length() < 1) {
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


    public boolean isEnable() {
        return enable;
    }


    @Override
    public String toString() {
        return "AKBot{" +
                "versionCode=" + versionCode +
                ", name='" + name + '\'' +
                ", nick='" + nick + '\'' +
                ", botID='" + botID + '\'' +
                ", avatarKey='" + avatarKey + '\'' +
                ", description='" + description + '\'' +
                ", manager='" + manager + '\'' +
                ", stickTime=" + stickTime +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", PY='" + PY + '\'' +
                ", mMenu='" + menu + '\'' +
                ", enable='" + enable + '\'' +
                ", isCustom='" + isCustom + '\'' +
                ", generateTime='" + generateTime + '\'' +
                '}';
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Set to false by the constructor and read or changed elsewhere directly.
     */
    public boolean isDefault;
}
