/*
 * Names the local strangers table and its columns as string constants, so code that builds queries
 * and reads cursors uses one spelling. Changing a value here changes the column the code looks
 * for.
 */
package ak.im.module;

/**
 * 数据库表结构
 */
public class StrangerUserTable {

    public static final String STRANGER_TABLE_NAME = "strangers";  //表名


    /**
     * _id follows the Android convention for a row id column.
     */
    public static final String STRANGER_ID = "_id";//id的描述
    /**
     * The Constant STRANGER_AKEY_ID.
     * 用户akey编号
     */
    public static final String STRANGER_AKEY_ID = "stg_akey_id";//akey编号

    public static final String STRANGER_NAME = "stg_name";//name 同数据库中的字段进行顺序对齐  数据库中的字段名称

    public static final String STRANGER_NICK_NAME = "stg_nick_name";//别名

    public static final String STRANGER_REMARK = "stg_remark";//备注

    public static final String STRANGER_PUB_KEY = "stg_pub_key";// 公钥

    public static final String STRANGER_ORIGINAL_AVATAR_URL = "stg_org_avt_url"; //头像路径

    public static final String STRANGER_THUMB_URL = "stg_thumb_url"; //头像路径

    public static final String STRANGER_DUTY = "stg_duty"; //职务

    public static final String STRANGER_MEMBER_LEVEL = "stg_member_level"; //资格
    public static final String STRANGER_DEPARTMENT = "stg_department"; //部门

    public static final String STRANGER_GROUP = "stg_group";
    public static final String STRANGER_NEW_GROUP = "stg_new_group";
    public static final String STRANGER_LOCATION = "stg_location";

    /**
     * Unlike the other columns this one has no stg_ prefix, so it must be spelled exactly as
     * written when used in queries.
     */
    public static final String STRANGER_USER_ROLE = "role_id";  //用户的角色id

    public static final String STRANGER_USER_STATUS = "stg_status";

    /**
     * This column and the name code, pinyin and sort columns below hold values derived from the
     * stranger's name for searching and ordering, rather than profile data.
     */
    public static final String STRANGER_NAME_INITIAL = "stg_name_initial";  //名称对应的索引

	public static final String STRANGER_NAME_CODE = "stg_name_code"; //名称的拼音首字母的首字母对应的数字

	public static final String STRANGER_NAME_PY = "stg_name_py"; //名称的拼音

	public static final String STRANGER_SORT_LETTER="stg_sort_letter";//排序的字母

	public static final String STRANGER_SORT_NUMBER="stg_sort_number";//排序的数字

	public static final String STRANGER_GENDER="stg_gender";//性别

}
