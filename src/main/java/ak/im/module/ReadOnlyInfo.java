/*
 * Holds feature switches and a mode number, func_use_type, that together decide whether a
 * restricted mode is enforced. The object moves between Android components as a Parcelable and is
 * stored as a JSON string through getData and loads, which use fastjson. isForceUse turns the mode
 * into one answer: it returns the stored func_use flag, a fixed value, or, in mode 2, the
 * forced-read-only flag of the current user's Role from RoleManager. Parcel reading and writing
 * carry no field names, so the two methods must handle the fields in the same order.
 */
package ak.im.module;

import ak.im.sdk.manager.RoleManager;
import ak.im.utils.Log;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

public class ReadOnlyInfo implements Parcelable {
    private boolean func_open;//是否开启特定功能
    private boolean func_use;//用户是否请求创建群只能管理员聊
    private boolean desktop_open;//pc端和iOS端都可以
    private boolean doc_open;//后端配置，是否开启word，PPT，Excel，PDF文档
    private boolean audio_vedio_open;//后端配置，是否开启音频和av文件
    private boolean image_open;//后端配置，是否开启img文件
    private boolean zip_open;//后端配置，是否开启zip等压缩文件
    /**
     * The default of -1 makes isForceUse return func_use unchanged, so objects built without a
     * type keep the plain boolean behaviour.
     */
    private int func_use_type = -1;//默认值为-1，0表不强制，都可以操作，1，只有群管理员可以操作，2：权限跟用户角色有关联
    public static final Creator<ReadOnlyInfo> CREATOR = new Creator<ReadOnlyInfo>() {
        @Override
        public ReadOnlyInfo createFromParcel(Parcel in) {
            return new ReadOnlyInfo(in);
        }

        @Override
        public ReadOnlyInfo[] newArray(int size) {
            return new ReadOnlyInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    protected ReadOnlyInfo(Parcel in) {
        // Each boolean comes in as one byte, and any nonzero value reads as true.
        func_open = in.readByte() != 0;
        func_use = in.readByte() != 0;
        desktop_open = in.readByte() != 0;
        doc_open = in.readByte() != 0;
        audio_vedio_open = in.readByte() != 0;
        image_open = in.readByte() != 0;
        zip_open = in.readByte() != 0;
        func_use_type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in the same order the Parcel constructor reads them back, with each
        // boolean written as 1 or 0.
        dest.writeByte((byte) (func_open ? 1 : 0));
        dest.writeByte((byte) (func_use ? 1 : 0));
        dest.writeByte((byte) (desktop_open ? 1 : 0));
        dest.writeByte((byte) (doc_open ? 1 : 0));
        dest.writeByte((byte) (audio_vedio_open ? 1 : 0));
        dest.writeByte((byte) (image_open ? 1 : 0));
        dest.writeByte((byte) (zip_open ? 1 : 0));
        dest.writeByte((byte) func_use_type);
    }

    public ReadOnlyInfo() {
    }

    /**
     * Leaves func_use_type at -1, so isForceUse simply returns the func_use passed in here.
     */
    public ReadOnlyInfo(boolean func_open, boolean func_use, boolean desktop_open, boolean doc_open, boolean audio_vedio_open, boolean image_open, boolean zip_open) {
        this.func_open = func_open;
        this.func_use = func_use;
        this.desktop_open = desktop_open;
        this.doc_open = doc_open;
        this.audio_vedio_open = audio_vedio_open;
        this.image_open = image_open;
        this.zip_open = zip_open;
    }

    /**
     * func_use is forced to false here, so in mode -1, or in mode 2 with no user role, isForceUse
     * returns false.
     */
    public ReadOnlyInfo(boolean func_open, int func_use_type, boolean desktop_open, boolean doc_open, boolean audio_vedio_open, boolean image_open, boolean zip_open) {
        this.func_open = func_open;
        this.func_use = false;
        this.desktop_open = desktop_open;
        this.doc_open = doc_open;
        this.audio_vedio_open = audio_vedio_open;
        this.image_open = image_open;
        this.zip_open = zip_open;
        this.func_use_type = func_use_type;
    }

    public int getFunc_use_type() {
        return func_use_type;
    }

    public boolean isAudio_vedio_open() {
        return audio_vedio_open;
    }

    public boolean isDesktop_open() {
        return desktop_open;
    }

    public boolean isDoc_open() {
        return doc_open;
    }

    /**
     * Resolves the mode as follows: -1 returns func_use; 0 returns true; 1 returns false; 2
     * returns the current role's force_only_read; any other value returns true. For example, with
     * type 2, no role loaded and func_use true, the result is true by way of the fallback.
     */
    public boolean isForceUse() {
        switch (func_use_type) {
            case -1:
                return func_use;
            case 0:
                return true;
            case 1:
                return false;
            case 2:
                // When RoleManager has no role for the current user, the code falls back to the
                // stored func_use flag instead of failing.
                Role role = RoleManager.getInstance().getUserMeRole();
                if (role == null) {
                    Log.e("isForceUse", "userMeRole is null,use old");
                    return func_use;
                }
                return role.isForce_only_read();
            default:
                return true;
        }
    }

    public boolean isFunc_open() {
        return func_open;
    }

    public boolean isFunc_use() {
        return func_use;
    }

    public boolean isImage_open() {
        return image_open;
    }

    public boolean isZip_open() {
        return zip_open;
    }

    public void setAudio_vedio_open(boolean audio_vedio_open) {
        this.audio_vedio_open = audio_vedio_open;
    }

    public void setDesktop_open(boolean desktop_open) {
        this.desktop_open = desktop_open;
    }

    public void setDoc_open(boolean doc_open) {
        this.doc_open = doc_open;
    }

    public void setFunc_open(boolean func_open) {
        this.func_open = func_open;
    }

    public void setFunc_use(boolean func_use) {
        this.func_use = func_use;
    }

    public void setFunc_use_type(int func_use_type) {
        this.func_use_type = func_use_type;
    }

    public void setImage_open(boolean image_open) {
        this.image_open = image_open;
    }

    public void setZip_open(boolean zip_open) {
        this.zip_open = zip_open;
    }

    /**
     * A null argument gives an empty string, not the text null, and the result is logged in both
     * cases.
     */
    public static String getData(ReadOnlyInfo readOnlyInfo) {
        String jsonString = "";
        if (readOnlyInfo != null) {
            jsonString = JSON.toJSONString(readOnlyInfo);
        }
        Log.i("ReadOnlyInfo", "jsonString str is  " + jsonString);
        return jsonString;
    }

    /**
     * Any parse exception is caught and logged, and null is returned, so callers must check for
     * null before use.
     */
    public static ReadOnlyInfo loads(String jsonString) {
        ReadOnlyInfo result = null;
        try {
            result = JSON.parseObject(jsonString, ReadOnlyInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ReadOnlyInfo", "load str failed ,error message is " + e.getMessage());
        }
        return result;
    }
}
