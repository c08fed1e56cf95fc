package com.almetix.iapppdf.emdev.ui.uimanager;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. Window chrome (title bar, full screen) of the viewer. */
public interface IUIManager {

    IUIManager instance = new IUIManager() {
        @Override
        public boolean isTitleVisible(Activity activity) {
            return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
        }

        @Override
        public void onPause(Activity activity) {
        }

        @Override
        public void onResume(Activity activity) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    boolean isTitleVisible(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);
}
