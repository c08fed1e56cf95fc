/*
 * Lets the user pick a text scale from eight fixed values, previews it on sample chat rows, and
 * restarts the app when the scale has changed. init fills fontScales, loads the avatars and sets
 * the slider to the stored scale. Each slider point stores the chosen scale in AppConfigManager
 * and resizes the preview texts. finish compares the stored scale with the one read at start. If
 * they differ, it clears the activity list, saves the scale, resets the app ready and sync flags
 * and launches a new task.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import im.ui.view.SetTextSizeView;
import ak.im.utils.Log;
import ak.view.CircleImageView;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.res.LayoutRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class FontSizeActivity extends SwipeBackActivity {
    private TextView mTitleBack;
    private TextView myText;
    private TextView user1Text;
    private TextView user2Text;
    private SetTextSizeView textSizeView;
    /**
     * The slider position is the index into this list: index 0 is 0.9 and index 7 is 1.35.
     */
    private List<Float> fontScales = new ArrayList<>();
    /**
     * True when the intent carries a non-empty "bonchat" extra. finish then relaunches
     * AKeyLauncherActivity instead of MainActivity.
     */
    private boolean restartWithLauncher;
    private CircleImageView myAvatar;
    private CircleImageView user1Avatar;
    private CircleImageView user2Avatar;
    /**
     * old font size
     */
    private float oldFontSize;
    boolean isExiting = false;//just for protect exit again

    private void onBackClick(View v){
        finish();
    }

    private void init() {
        String currentTag = getIntent().getStringExtra("bonchat");
        restartWithLauncher = !TextUtils.isEmpty(currentTag);

        fontScales.add(0.9f);
        fontScales.add(1f);
        fontScales.add(1.1f);
        fontScales.add(1.15f);
        fontScales.add(1.2f);
        fontScales.add(1.25f);
        fontScales.add(1.3f);
        fontScales.add(1.35f);

        getSwipeBackLayout().setEdgeSize(15);
        myAvatar = findViewById(ViewIds.font_icon_me);
        user1Avatar = findViewById(ViewIds.font_icon_user1);
        user2Avatar = findViewById(ViewIds.font_icon_user2);
        User service = UserManager.getInstance().getUserInfoByName("customerservice");
        GlideImageManager.getInstance().displayUserAvatar(service, user1Avatar);
        GlideImageManager.getInstance().displayUserAvatar(service, user2Avatar);
        User user = UserManager.getInstance().getUserMe();
        GlideImageManager.getInstance().displayUserAvatar(user, myAvatar);
        mTitleBack = findViewById(ViewIds.tv_title_back);
        textSizeView = findViewById(ViewIds.SetTextSizeView);
        myText = findViewById(ViewIds.font_text_me);
        user1Text = findViewById(ViewIds.font_text_user_1);
        user2Text = findViewById(ViewIds.font_text_user_2);
        oldFontSize = AppConfigManager.getInstance().getFontSize();
        // Only an exact match moves the slider. A stored value that is not in the list leaves the
        // slider at its default position.
        for (int i = 0; i < fontScales.size(); i++) {
            if (fontScales.get(i) == oldFontSize) {
                textSizeView.setCurrentProgress(i);
            }
        }
        mTitleBack.setOnClickListener(v -> onBackClick(v));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        textSizeView.setOnPointResultListener(new SetTextSizeView.PointResultListener() {
            @Override
            public void onPointResult(int index) {
                // setFontSize stores the choice at once. finish reads it back and calls
                // saveFontSize only if it differs from oldFontSize.
                AppConfigManager.getInstance().setFontSize(fontScales.get(index));
                // Pixel size is density times 16 times the scale. For example, density 2 and scale
                // 1.1 give 35.2 px. The same size is applied to all four texts.
                myText.setTextSize(TypedValue.COMPLEX_UNIT_PX
                        , displayMetrics.density * 16.0F * fontScales.get(index));
                user1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX
                        , displayMetrics.density * 16.0F * fontScales.get(index));
                user2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX
                        , displayMetrics.density * 16.0F * fontScales.get(index));
                mTitleBack.setTextSize(TypedValue.COMPLEX_UNIT_PX
                        , displayMetrics.density * 16.0F * fontScales.get(index));
            }
        });
    }

    @Override
    public void finish() {
        if(isExiting)return;//just for protect exit again
        float fontSize = AppConfigManager.getInstance().getFontSize();
        // Moving the slider away from the original value and back again leaves the values equal,
        // so finish takes the plain path.
        if (oldFontSize != fontSize) {
            // Set first so that any later finish call returns at the top guard while the restart
            // is in progress.
            isExiting=true;
            AKApplication.clearActivityList();
            AppConfigManager.getInstance().saveFontSize(fontSize);
            //after setting, re-launch app
            AKApplication.isAppReady = false;
            AKApplication.isSyncing = false;
            final Intent intent = new Intent();
            if (restartWithLauncher) {
                intent.setClass(getApplicationContext(), AKeyLauncherActivity.class);
            } else {
                intent.setClass(getApplicationContext(), MainActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // A zero transition makes the restart appear without animation.
            overridePendingTransition(0, 0);
            super.finish();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // On a restored instance, init is skipped and oldFontSize is taken from the saved state.
        // finish then takes the relaunch path only when the stored size differs from it.
        if (savedInstanceState != null) {
            Log.d("FontSizeActivity", "savedInstanceState!=null");
            oldFontSize = savedInstanceState.getFloat("oldFontSize", AppConfigManager.getInstance().getFontSize());
            mAbnormalStart = true;
            finish();
        } else {
            mAbnormalStart = false;
            setContentView(LayoutRes2.activity_font_size);
            init();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the starting scale, so a recreated instance can still tell in finish whether a
        // restart is needed.
        outState.putFloat("oldFontSize", oldFontSize);
    }
}
