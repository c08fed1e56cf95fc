// Stands in for AndroidX Activity's ActivityResult (androidx.activity:activity; its classes need
// androidx.core, which this build does not have): the result code and data an activity gave back.
package androidx.activity.result;

import android.content.Intent;

/**
 * Not Parcelable, unlike AndroidX's ActivityResult.
 */
public final class ActivityResult {
    private final int mResultCode;
    private final Intent mData;

    public ActivityResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mData = data;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Intent getData() {
        return mData;
    }
}
