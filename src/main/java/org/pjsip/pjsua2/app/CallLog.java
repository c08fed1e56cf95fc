package org.pjsip.pjsua2.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The record of a voice call a call message carries: how it ended (status code), how long it
 * lasted and whether it went through.
 */
public class CallLog implements Parcelable {

    private final int statusCode;
    private final long duration;
    private final boolean goThrough;

    public CallLog(int statusCode, long duration, boolean goThrough) {
        this.statusCode = statusCode;
        this.duration = duration;
        this.goThrough = goThrough;
    }

    protected CallLog(Parcel in) {
        this(in.readInt(), in.readLong(), in.readByte() != 0);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isGoThrough() {
        return goThrough;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeLong(duration);
        dest.writeByte((byte) (goThrough ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallLog> CREATOR = new Creator<CallLog>() {
        @Override
        public CallLog createFromParcel(Parcel in) {
            return new CallLog(in);
        }

        @Override
        public CallLog[] newArray(int size) {
            return new CallLog[size];
        }
    };
}
