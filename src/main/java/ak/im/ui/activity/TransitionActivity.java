/*
 * Shows a four-page intro pager with a dot indicator, a settings shortcut and a button that opens
 * the enterprise chooser. setupViews first triggers an update check, then builds the intro items
 * (image-only pages for the "boxtalk" flavor, captioned pages otherwise), four page views and one
 * faint dot per view. The highlighted dot pointChoose is moved by setting its left margin from the
 * pager's scroll position times pointSpacing, which is measured once after the first layout pass.
 * The back key finishes one other tracked activity as well as this one.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.BeepSettingActivity;
import ak.im.sdk.manager.UpdateManager;
import im.ui.view.IntroPagerAdapter;
import im.ui.view.IntroItem;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.res.DrawableIds;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import ak.im.flavor.FlavorConfigKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TransitionActivity extends OldActivity {
    public static String TAG = "TransitionActivity";
    private LinearLayout pointsLayout;
    private View pointChoose;
    private ViewPager pager;
    /**
     * Pixel distance between the left edges of neighboring dots; it stays 0 until the first layout
     * pass, so until then the indicator does not move.
     */
    private int pointSpacing;
    private TextView joinServerButton;

    private void setupViews() {
        // Runs once each time the screen is created, before any view is wired.
        UpdateManager.Companion.getInstance().checkUpdate(false, null);
        findViewById(ViewIds.setting).setOnClickListener(this::openSettings);
        pager = findViewById(ViewIds.introduce_pager);
        pointsLayout = findViewById(ViewIds.points);
        pointChoose = findViewById(ViewIds.point_choose);
        joinServerButton = findViewById(ViewIds.join_server_btn);
        // The app name is formatted into the button's hint text.
        joinServerButton.setText(LocalizedStringUtil.getString(this.activityContext, StringIds.transition_hint,
                LocalizedStringUtil.getString(this.activityContext, StringIds.app_name)));
        joinServerButton.setOnClickListener(this::openChooseEnterprise);
        List<IntroItem> intros = new ArrayList<>();
        // The boxtalk flavor passes empty strings, so its pages carry images only.
        if (FlavorConfigKt.isFlavor("boxtalk")) {
            intros.add(new IntroItem(DrawableIds.transition_one, "", ""));
            intros.add(new IntroItem(DrawableIds.transition_two, "", ""));
            intros.add(new IntroItem(DrawableIds.transition_three, "", ""));
            intros.add(new IntroItem(DrawableIds.transition_four, "", ""));
        } else {
            intros.add(new IntroItem(DrawableIds.transition_one,
                    LocalizedStringUtil.getString(this.activityContext, StringIds.transition_one_top),
                    LocalizedStringUtil.getString(this.activityContext, StringIds.transition_one_bottom)));
            intros.add(new IntroItem(DrawableIds.transition_two,
                    LocalizedStringUtil.getString(this.activityContext, StringIds.transition_two_top),
                    LocalizedStringUtil.getString(this.activityContext, StringIds.transition_two_bottom)));
            intros.add(new IntroItem(DrawableIds.transition_three,
                    LocalizedStringUtil.getString(this.activityContext, StringIds.transition_three_top),
                    LocalizedStringUtil.getString(this.activityContext, StringIds.transition_three_bottom)));
            intros.add(new IntroItem(DrawableIds.transition_four,
                    LocalizedStringUtil.getString(this.activityContext, StringIds.transition_four_top,
                            LocalizedStringUtil.getString(this.activityContext, StringIds.app_name)),
                    LocalizedStringUtil.getString(this.activityContext, StringIds.transition_four_bottom)));
        }
        // Both lists hold four entries, and the loop below adds one dot per page view.
        View view1 = getLayoutInflater().inflate(LayoutRes2.transition_content_layout, null);
        View view2 = getLayoutInflater().inflate(LayoutRes2.transition_content_layout, null);
        View view3 = getLayoutInflater().inflate(LayoutRes2.transition_content_layout, null);
        View view4 = getLayoutInflater().inflate(LayoutRes2.transition_content_layout, null);
        List<View> lstViews = new ArrayList<>();
        lstViews.add(view1);
        lstViews.add(view2);
        lstViews.add(view3);
        lstViews.add(view4);
        IntroPagerAdapter adapter = new IntroPagerAdapter(lstViews, intros);
        // The listener removes itself on its first call, so spacing is measured once. It reads
        // children 0 and 1, which the loop below adds before layout. With 10dp dots and a 20dp gap
        // at density 2.0, spacing is 20 + 40 = 60px.
        pointsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pointsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (pointSpacing == 0) {
                    pointSpacing = pointsLayout.getChildAt(1).getLeft() - pointsLayout.getChildAt(0).getLeft();
                }
            }
        });
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Margin is spacing × (position + offset). With 60px spacing, position 1 and
                // offset 0.5, the result is 90px, halfway between the second and third dots.
                int margin = (int) (pointSpacing * positionOffset + position * pointSpacing);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)pointChoose.getLayoutParams();
                params.leftMargin = margin;
                pointChoose.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        for (int i = 0; i < lstViews.size(); i++) {
            View point = new View(this);
            point.setBackgroundResource(DrawableRes2.transition_point_choose);
            // The fixed dots stay faint; only the separate pointChoose view shows the current
            // page.
            point.setAlpha(0.1f);
            int dp = 10;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(dp), dpToPx(dp));
            // The first dot has no margin, so dot i sits at i × pointSpacing from the left.
            if (i > 0) {
                layoutParams.leftMargin = dpToPx(20);
            }
            point.setLayoutParams(layoutParams);
            pointsLayout.addView(point);
        }
    }

    private void openSettings(View v) {
        Intent intent = new Intent(this, BeepSettingActivity.class);
        startActivity(intent);
    }

    private void openChooseEnterprise(View v) {
        Intent intent = new Intent(this, NewChooseEnterpriseActivity.class);
        intent.putExtra("must_search", "must_search");
        intent.putExtra("purpose", "");
        intent.putExtra("enter_choose_enterprise_from_transition", true);
        startActivity(intent);
        // This screen closes once the chooser opens, so backing out of the chooser does not return
        // here.
        finish();
    }

    /**
     * The cast truncates, so fractional pixel results round down.
     */
    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_transition);
        Log.d(TAG, "onCreate");
        setupViews();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 重写onKeyDown方法
        if (keyCode == KeyEvent.KEYCODE_BACK) {  // 按下返回
            List<WeakReference<Activity>> activityList = AKApplication.getActivityList();
            if (activityList != null) {
                // only the first activity other than this one is finished
                for (WeakReference<Activity> reference : activityList) {
                    Activity activity = reference.get();
                    if (activity != this) {
                        activity.finish();
                        break;
                    }
                }

            }
            // This activity always finishes after the list scan, whether or not the list is null.
            this.finish();
            // Returning false tells the framework the back key was not handled here.
            return false;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
