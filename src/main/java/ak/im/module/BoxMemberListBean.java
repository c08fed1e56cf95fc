/*
 * Gson model of a member list response. It holds a description, an error field, a return code, a
 * total count and a list of BoxTalkMember entries. totalCount is read from its own JSON key and is
 * not computed from the size of user_list, so the two values are independent.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BoxMemberListBean {
    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public String getErrorfield() {
        return errorfield;
    }

    public int getReturn_code() {
        return return_code;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<BoxTalkMember> getUser_list() {
        return user_list;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrorfield(String errorfield) {
        this.errorfield = errorfield;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setUser_list(List<BoxTalkMember> user_list) {
        this.user_list = user_list;
    }

    @SerializedName("errorfield")
    private String errorfield;
    @SerializedName("return_code")
    private int return_code;
    @SerializedName("totalCount")
    private int totalCount;
    /**
     * Left null by Gson when the JSON has no "user_list" key, since the field has no initializer.
     */
    @SerializedName("user_list")
    private List<BoxTalkMember> user_list;


}
