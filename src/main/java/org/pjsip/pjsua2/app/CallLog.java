/*
 * Builds a call record either from message JSON through loads or from a Parcel, and writes it back
 * to a Parcel for passing between Android components. loads reads each field by its snake_case
 * key; fastjson's getXxxValue getters give false or 0 for a missing key, so a body without
 * status_code reads as status 0 and one without duration as 0. The record has getters only, so
 * after loading or unparceling it does not change.
 */
package org.pjsip.pjsua2.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The record a voice or video call leaves in the chat: who called whom, whether it was a video
 * call, how it ended (its SIP-side status code: 4 refused, 7 cancelled, 8 not answered), whether
 * it went through and how long it lasted (seconds).
 */
public class CallLog implements Parcelable {
    private String caller;
    private String callee;
    private boolean video;
    private int statusCode;
    private boolean goThrough;
    private long duration;

    public CallLog() {
    }

    /** The record in a call message's body, or null when the body is not one. */
    public static CallLog loads(String json) {
        try {
            JSONObject o = JSON.parseObject(json);
            // A null object from parseObject yields null here. Text fastjson cannot read as an
            // object throws a RuntimeException, caught below, so both paths return null rather
            // than a half-filled record.
            if (o == null) return null;
            CallLog log = new CallLog();
            log.caller = o.getString("caller");
            log.callee = o.getString("callee");
            log.video = o.getBooleanValue("video");
            log.statusCode = o.getIntValue("status_code");
            log.goThrough = o.getBooleanValue("go_through");
            log.duration = o.getLongValue("duration");
            return log;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getCaller() {
        return caller;
    }

    public String getCallee() {
        return callee;
    }

    public boolean isVideo() {
        return video;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isGoThrough() {
        return goThrough;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each boolean travels as one
     * byte with any non-zero read as true. Reordering one side without the other shifts every
     * later field.
     */
    protected CallLog(Parcel in) {
        caller = in.readString();
        callee = in.readString();
        video = in.readByte() != 0;
        statusCode = in.readInt();
        goThrough = in.readByte() != 0;
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(caller);
        dest.writeString(callee);
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeInt(statusCode);
        dest.writeByte((byte) (goThrough ? 1 : 0));
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    /**
     * Required by the Parcelable contract; Android finds it by the name CREATOR to rebuild records
     * and arrays of them.
     */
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
