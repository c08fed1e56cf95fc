/*
 * Gson maps the name, size and error keys of an upload response onto mName, mSize and mError;
 * completeLink has no annotation, so it is read under its own field name.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class UploadFileResult {
    @SerializedName("name")
    private String mName;
    /**
     * Stays -1 when the response has no size key, because Gson leaves the field at its initial
     * value.
     */
    @SerializedName("size")
    private long mSize = -1;
    @SerializedName("error")
    private String mError;
    private String completeLink;

    public String getCompleteLink() {
        return completeLink;
    }

    public String getmError() {
        return mError;
    }

    public String getmName() {
        return mName;
    }

    public long getmSize() {
        return mSize;
    }

    public void setCompleteLink(String completeLink) {
        this.completeLink = completeLink;
    }

    public void setmError(String mError) {
        this.mError = mError;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmSize(long mSize) {
        this.mSize = mSize;
    }

    @Override
    public String toString() {
        return "UploadFileResult{" +
                "mName='" + mName + '\'' +
                ", mSize=" + mSize +
                ", mError='" + mError + '\'' +
                ", completeLink='" + completeLink + '\'' +
                '}';
    }
}
