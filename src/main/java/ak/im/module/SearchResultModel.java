package ak.im.module;

/**
 * 搜索的数据模型
 */
public class SearchResultModel {



    /**
     * 没有标题的条目
     */
    public static final int TYPE_USER = 1;

    /**
     * Every TYPE_ value from 1 to 25 names one row layout, because the type field picks the
     * layout. Keep the values distinct, and keep any new ones below MAX_TYPE_COUNT, which is 31.
     */
    public static final int TYPE_MORE_USER = 2;

    public static final int TYPE_GROUP = 3;

    public static final int TYPE_MORE_GROUP = 4;

    public static final int TYPE_MESSAGE = 5;

    public static final int TYPE_MORE_MESSAGE = 6;

    public static final int TYPE_FEATURE = 7;

    public static final int TYPE_MORE_FEATURE = 8;

    public static final int TYPE_SEARCH = 9;

    /**
     * 记录的call 类型内容
     */
    public static final int TYPE_CALL = 10;
    /**
     * 记录的call 类型更多内容
     */
    public static final int TYPE_MORE_CALL = 11;

    /**
     * 有标题的条目
     */
    public static final int TYPE_TITLE = 12;

    /**
     * 陌生人的标题
     */
    public static final int TYPE_STG_USER = 13;
    public static final int TYPE_STG_GROUP = 14;
    public static final int TYPE_MORE_STG_USER = 15;
    public static final int TYPE_MORE_STG_GROUP = 16;
    public static final int TYPE_MORE_SERVER = 17;//我们的企业

    public static final int TYPE_MORE_CHANNEL = 18;//频道的更多
    public static final int TYPE_CHANNEL = 19;//频道的头部条目
    public static final int TYPE_STG_CHANNEL = 20;//陌生人频道
    public static final int TYPE_MORE_STG_CHANNEL = 21;//更多陌生人频道

    public static final int TYPE_MORE_BOT = 22;
    public static final int TYPE_BOT = 23;
    public static final int TYPE_STG_BOT = 24;
    public static final int TYPE_MORE_STG_BOT = 25;

    /**
     * The int keys are grouped by block: 0x10xx user, 0x11xx group, 0x12xx content, 0x13xx F_NAME,
     * 0x14xx call and 0x15xx channel and bot. Channel and bot share 0x15xx, so BOT_ID continues at
     * 0x1505 after CHANNEL_NICK at 0x1504. Keys used in one content array must not collide.
     */
    public static final int M_CONTENT = 0x1201;

    /**
     * 通讯录搜索友人的加入的群组的字段
     */
    public static final String M_IS_FRIEND = "friend";
    /**
     * These string markers are compared by value, so each must stay unique. M_IS_FRIEND is
     * "friend", without the "m_" prefix the others carry.
     */
    public static final String M_NOT_FRIEND = "m_not_friend";
    public static final String M_UNJOIN_FRIEND = "m_unjoin_friend";

    public static final String M_SINGLE_MSG = "m_single_msg";
    public static final String M_GROUP_MSG = "m_group_msg";

    public static final String M_JOINED_GROUP = "m_joined_group";


    public static final String M_CALL_LOG = "m_call_log";
    public static final String M_USR_MEM = "m_usr_mem";
    public static final String M_STG_MEM = "m_stg_mem";

    /**
     * The Constant MAX_TYPE_COUNT.
     */
    public static final int MAX_TYPE_COUNT = 31;

    /**
     * 群组的 头像的key
     */
    public static final int G_AKEY = 0x1101;//群组的头像key
    public static final int G_MEM_DN = 0x1102;
    public static final int G_NEWS = 0x1103;

    public static final int F_NAME = 0x1301;

    //搜索好友匹配的关键字
    public static final int U_PHONE = 0x1001;
    public static final int U_AKEY = 0x1002;
    public static final int U_NICKNAME = 0x1003;
    public static final int U_REMARK = 0x1004;
    public static final int U_AREA = 0x1005;

    public static final int C_COUNT = 0x1401;//搜索的记录内容
    public static final int C_AKEYID = 0x1402;
    public static final int C_PHONE = 0x1403;
    public static final int C_NICK = 0x1404;

    public static final int CHANNEL_ID = 0x1501;
    public static final int CHANNEL_ORG = 0x1502;
    public static final int CHANNEL_DES = 0x1503;
    public static final int CHANNEL_NICK = 0x1504;

    public static final int BOT_ID = 0x1505;
    public static final int BOT_DES = 0x1506;
    public static final int BOT_NICK = 0x1507;

    /**
     * 类型,根据不同的类型而选择使用不同的布局
     */
    private int type = -1;

    /**
     * 查询出来的类型 使用拼音来查询
     */
    private String name = "";

    /**
     * 查询结果的 数量
     */
    private int count;

    /**
     * The display name.
     */
    private String displayName;

    /**
     * Instantiates a new search result model.
     * 
     */
    public SearchResultModel() {
        // Leaves the defaults: type -1, which matches no TYPE_ constant, name "", count 0 and
        // displayName null.
        super();
    }

    /**
     * Gets the count.
     * 
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * Gets the display name.
     * 
     * @return the display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the type.
     * 
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the count.
     * 
     * @param count the new count
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Sets the display name.
     * 
     * @param displayName the new display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Sets the name.
     * 
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the type.
     * 
     * @param type the new type
     */
    public void setType(int type) {
        this.type = type;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints the raw type number, so 12 stands for TYPE_TITLE.
        return "SearchResultModel [type=" + type + ", name=" + name + ", count="
                + count + ", displayName=" + displayName + "]";
    }

    /**
     * Instantiates a new search result model.
     * 
     * @param type the type
     * @param name the name
     * @param count the count
     * @param displayName the display name
     */
    public SearchResultModel(int type, String name, int count,
                             String displayName) {
        // Stores the arguments as given, so a null name replaces the "" default.
        super();
        this.type = type;
        this.name = name;
        this.count = count;
        this.displayName = displayName;
    }


}
