/*
 * A member record that Gson fills from JSON keys and that Android components can pass to each
 * other as a Parcelable. The Parcel constructor reads the six strings in the same order that
 * writeToParcel writes them: username, akeyid, register_type, creationdate, nickname,
 * photo_thumb_url. Adding or reordering a field in one method but not the other shifts every later
 * value into the wrong field.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BoxTalkMember implements Parcelable{
    @SerializedName("creationdate")
    private String creationdate;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("photo_thumb_url")
    private String photo_thumb_url;
    @SerializedName("register_type")
    private String register_type;
    @SerializedName("username")
    private String username;
    @SerializedName("akeyid")
    private String akeyid;


    /**
     * Must read in exactly the order used by writeToParcel.
     */
    protected BoxTalkMember(Parcel in) {
        username = in.readString();
        akeyid = in.readString();
        register_type = in.readString();
        creationdate = in.readString();
        nickname = in.readString();
        photo_thumb_url = in.readString();
    }
    /**
     * Android looks up this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<BoxTalkMember> CREATOR = new Creator<BoxTalkMember>() {
        @Override
        public BoxTalkMember createFromParcel(Parcel in) {
            return new BoxTalkMember(in);
        }

        @Override
        public BoxTalkMember[] newArray(int size) {
            return new BoxTalkMember[size];
        }
    };

    public static Creator<BoxTalkMember> getCREATOR() {
        return CREATOR;
    }

    public String getAkeyid() {
        return akeyid;
    }

    public String getCreationdate() {
        return creationdate;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto_thumb_url() {
        return photo_thumb_url;
    }

    public String getRegister_type() {
        return register_type;
    }

    public String getUsername() {
        return username;
    }

    public void setAkeyid(String akeyid) {
        this.akeyid = akeyid;
    }

    public void setCreationdate(String creationdate) {
        this.creationdate = creationdate;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhoto_thumb_url(String photo_thumb_url) {
        this.photo_thumb_url = photo_thumb_url;
    }

    public void setRegister_type(String register_type) {
        this.register_type = register_type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes in the order that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(akeyid);
        dest.writeString(register_type);
        dest.writeString(creationdate);
        dest.writeString(nickname);
        dest.writeString(photo_thumb_url);
    }
}
