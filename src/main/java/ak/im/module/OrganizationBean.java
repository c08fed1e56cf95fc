/*
 * Describes one department of an organization tree. Gson fills it from JSON through the
 * SerializedName keys, and the rest are local fields: tree level, expanded state, child ids,
 * several display names and a cached pinyin spelling. getPinYin computes the pinyin lazily through
 * refreshPinYin and keeps it, while getDisplayName joins the department and group names anew on
 * each call.
 */
package ak.im.module;

import ak.im.utils.PinyinUtils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrganizationBean {
    public static final String ROOT_ORG_ID = "0";
    @SerializedName("department_id")
    public String mId;
    @SerializedName("parent_department_id")
    public String mParentId;
    @SerializedName("name")
    public String mDepartment;
    public String mGroup = "";  //职系名称，显示格式类似为 【部门 - 职系】
    @SerializedName("count")
    public long mCount;
    @SerializedName("priority")
    private long mPriority;
    /**
     * is_virtual
     */
    @SerializedName("is_virtual")
    private boolean isVirtual;
    //本地计算后的结果
    private int level;

    /**
     * Starts collapsed; only setExpanded changes it.
     */
    private boolean isExpanded = false;
    /**
     * Public and mutable: getChildIds hands out this same list, so changes made through it or
     * through addChildId are seen by every holder. Duplicates are not filtered.
     */
    public ArrayList<String> childIds = new ArrayList<String>();
    private String mDetailOrgName;
    private String mOrgDisplayName;
    private String mSimpleOrgDisplayName;

    /**
     * The empty string means not yet computed; getPinYin treats any non-empty value as a valid
     * cache.
     */
    private String mPinYin = "";

    public boolean isVirtual() {
        return isVirtual;
    }

    public void setVirtual(boolean aVirtual) {
        isVirtual = aVirtual;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void addChildId(String childId) {
        childIds.add(childId);
    }

    public ArrayList<String> getChildIds() {
        return childIds;
    }

    @NonNull
    public String getDetailOrgName() {
        // Never returns null: an unset name comes back as an empty string.
        return mDetailOrgName == null?"":mDetailOrgName;
    }

    public void setDetailOrgName(String detailOrgName) {
        mDetailOrgName = detailOrgName;
    }

    public String getPinYin() {
        //如果已经计算过拼音就不需要再次计算了
        if(!TextUtils.isEmpty(mPinYin))
            return mPinYin;// 已有拼音

        // With both names empty there is nothing to spell, so the empty cache is returned and left
        // uncomputed; a later call made after the names are set will compute it.
        if(TextUtils.isEmpty(mDepartment) && TextUtils.isEmpty(mGroup))//部门和职系不能拼音都为空，否则则跳过拼音计算
            return mPinYin;

        refreshPinYin();
        return mPinYin;
    }

    public void refreshPinYin(){

        // mPinYin is cleared only when a department name exists. The department's pinyin then
        // comes first and the group's is appended with no separator.
        if(!TextUtils.isEmpty(mDepartment)){
            mPinYin = "";
            mPinYin = PinyinUtils.getPingYin(mDepartment);  //部门名称的拼音
        }

        // With an empty department, the group's pinyin is appended to whatever mPinYin already
        // holds; when reached through getPinYin, that is always the empty string.
        if(!TextUtils.isEmpty(mGroup))
            mPinYin += PinyinUtils.getPingYin(mGroup);      //职系名称的拼音

    }

    public String getmParentId() {
        return mParentId;
    }

    public String getmId() {
        return mId;
    }

    public long getmPriority() {
        return mPriority;
    }

    public String getDisplayName() {
        StringBuilder sb = new StringBuilder();
        // Example: department "Sales" and group "East" give "Sales - East"; an empty department
        // gives just "East", and both empty give an empty string. The separator is added only when
        // both parts are present.
        String dep = getmDepartmentDisplayName();
        if (!TextUtils.isEmpty(dep)) {
            sb.append(dep);
        }
        if (!TextUtils.isEmpty(mGroup)) {
            if (!TextUtils.isEmpty(dep)) {
                sb.append(" - ");
            }
            sb.append(mGroup);
        }
        return sb.toString();
    }

    public String getmDepartmentDisplayName() {
        // Turns a null or empty department into an empty string; otherwise returns the name
        // itself.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(mDepartment)) {
            sb.append(mDepartment);
        }
        return sb.toString();
    }

    public void setOrgDisplayName(String orgDisplayName) {
        mOrgDisplayName = orgDisplayName;
    }

    @NonNull
    public String getOrgDisplayName() {
        return mOrgDisplayName == null ? "" : mOrgDisplayName;
    }

    public void setmPriority(long mPriority) {
        this.mPriority = mPriority;
    }

    public void setSimpleOrgDisplayName(String simpleOrgDisplayName) {
        mSimpleOrgDisplayName = simpleOrgDisplayName;
    }

    public String getSimpleOrgDisplayName() {
        return mSimpleOrgDisplayName==null?"":mSimpleOrgDisplayName;
    }

    /**
     * 部门信息是否允许选中
     * 此处默认不允许选中
     *
     * @return 是否可选
     */
    public boolean isAllowChoose() {
        // Always false here, so no department is selectable unless a subclass overrides this.
        return false;
    }

    @Override
    public String toString() {
        return "OrganizationBean{" +
                "mId='" + mId + '\'' +
                ", mParentId='" + mParentId + '\'' +
                ", mDepartment='" + mDepartment + '\'' +
                ", mGroup='" + mGroup + '\'' +
                ", mCount=" + mCount +
                ", mPriority=" + mPriority +
                ", isVirtual=" + isVirtual +
                ", level=" + level +
                ", isExpanded=" + isExpanded +
                ", mDetailOrgName='" + mDetailOrgName + '\'' +
                ", mOrgDisplayName='" + mOrgDisplayName + '\'' +
                ", mSimpleOrgDisplayName='" + mSimpleOrgDisplayName + '\'' +
                ", childIds=" + childIds +
                ", mPinYin='" + mPinYin + '\'' +
                '}';
    }
}
