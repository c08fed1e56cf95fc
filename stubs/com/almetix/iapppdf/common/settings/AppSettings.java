package com.almetix.iapppdf.common.settings;

import android.graphics.Color;
import com.almetix.iapppdf.common.settings.types.ToastPosition;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. The viewer's app-wide settings, at their defaults. */
public class AppSettings {

    private static final AppSettings current = new AppSettings();

    private int selectTextColor = Color.argb(0x60, 0x33, 0x99, 0xFF);

    public static AppSettings current() {
        return current;
    }

    public int getSelectTextColor() {
        return selectTextColor;
    }

    public void setSelectTextColor(int color) {
        this.selectTextColor = color;
    }

    public ToastPosition getPageNumberToastPosition() {
        return ToastPosition.LeftBottom;
    }

    public ToastPosition getZoomToastPosition() {
        return ToastPosition.Bottom;
    }

    public boolean isPageInTitle() {
        return true;
    }
}
