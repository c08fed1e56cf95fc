/*
 * Two page view modes that can travel through an Android Parcel. Each mode is written as its own
 * code and read back by searching the modes table for a matching code.
 */
package com.almetix.pdfservice;

import android.os.Parcel;
import android.os.Parcelable;

public enum PageViewMode implements Parcelable {
    SINGLEH(0), VSCROLL(2);
    int code;

    PageViewMode(int code) {
        this.code = code;
    }

    /**
     * Lookup table for createFromParcel. The codes are 0 and 2, so a mode's code is not its
     * position in this array.
     */
    static PageViewMode[] modes = {PageViewMode.SINGLEH, PageViewMode.VSCROLL};

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
    }

    public static final Parcelable.Creator<PageViewMode> CREATOR = new Parcelable.Creator<PageViewMode>() {
        @Override
        public PageViewMode createFromParcel(Parcel source) {
            // The int read back is the mode's code, matched against modes.
            int code = source.readInt();
            for (PageViewMode mode : modes) {
                if (mode.code == code) {
                    return mode;
                }
            }
            return modes[code];
        }

        @Override
        public PageViewMode[] newArray(int size) {
            return new PageViewMode[size];
        }
    };
}
