/*
 * Lets the user choose a visibility scope for a vote or review and returns it as the int extra
 * "share_to_k". The title text depends on the "op" extra, and the initial scope comes from the
 * same "share_to_k" key, defaulting to 1. Each click method sets a scope code, updates the three
 * indicator icons through updateShareOptions, and immediately returns the result and finishes.
 * Back only finishes without setting a result, which Android reports to the caller as cancelled.
 */
package ak.im.ui.activity;

import ak.im.sdk.manager.AKeyManager;
import ak.im.utils.LocalizedStringUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

public class VoteReviewShareToActivity extends SwipeBackActivity {
    TextView titleBack;
    View privateOption;
    View ownerMgrOption;
    View publicOption;

    /**
     * The code is read from the intent in onCreate and changed only by the click methods. Values
     * written are -1, 1, 2 and 3.
     */
    int shareTo;

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Example: -1 reaches the else branch of updateShareOptions, so the first icon shows as
     * selected, but the returned extra still carries -1.
     */
    public void clickForever(View view) {
        shareTo = -1;
        updateShareOptions(shareTo);
        returnShareResult();
    }

    public void clickPrivate(View view) {
        shareTo = 1;
        updateShareOptions(shareTo);
        returnShareResult();
    }

    public void clickOwnerMgr(View view) {
        shareTo = 2;
        updateShareOptions(shareTo);
        returnShareResult();
    }

    public void clickPublic(View view) {
        shareTo = 3;
        updateShareOptions(shareTo);
        returnShareResult();
    }

    // 1 = private, 2 = owner and managers, 3 = public; anything else shows the first option
    private void updateShareOptions(int shareTo) {
        // The icons are looked up on every call rather than kept in fields.
        ImageView view1 = (ImageView) findViewById(ViewIds.iv_1);
        ImageView view2 = (ImageView) findViewById(ViewIds.iv_2);
        ImageView view3 = (ImageView) findViewById(ViewIds.iv_3);
        if (shareTo == 1) {
            view1.setImageResource(DrawableRes2.ic_visible_range_selected);
            view2.setImageResource(DrawableRes2.ic_visible_range_unselect);
            view3.setImageResource(DrawableRes2.ic_visible_range_unselect);
        } else if (shareTo == 2) {
            view1.setImageResource(DrawableRes2.ic_visible_range_unselect);
            view2.setImageResource(DrawableRes2.ic_visible_range_selected);
            view3.setImageResource(DrawableRes2.ic_visible_range_unselect);
        } else if (shareTo == 3) {
            view1.setImageResource(DrawableRes2.ic_visible_range_unselect);
            view2.setImageResource(DrawableRes2.ic_visible_range_unselect);
            view3.setImageResource(DrawableRes2.ic_visible_range_selected);
        } else {
            view1.setImageResource(DrawableRes2.ic_visible_range_selected);
            view2.setImageResource(DrawableRes2.ic_visible_range_unselect);
            view3.setImageResource(DrawableRes2.ic_visible_range_unselect);
        }
    }

    private void applyTitleTheme() {
        // The colours are applied only once, from onCreate; no receiver refreshes them later.
        View headView = findViewById(ViewIds.main_head);
        if (AKeyManager.isSecurity()) {
            headView.setBackgroundColor(this.getResources().getColor(ColorRes2.sec_title_unpress));
            titleBack.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            headView.setBackgroundColor(this.getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBack.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    private void returnShareResult() {
        Intent rI = new Intent();
        // The caller reads the choice back under the same key it used to pass in the initial
        // scope.
        rI.putExtra("share_to_k", shareTo);
        setResult(RESULT_OK, rI);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_vote_review_share_to);

        titleBack = findViewById(ViewIds.tv_title_back);
        privateOption = findViewById(ViewIds.rl_private);
        ownerMgrOption = findViewById(ViewIds.rl_owner_mgr);
        publicOption = findViewById(ViewIds.rl_public);

        titleBack.setOnClickListener(v -> onBackClicked(v));

        String op = getIntent().getStringExtra("op");
        // Any op other than "review", including a missing one, gets the vote title.
        if ("review".equals(op)) {
            titleBack.setText(LocalizedStringUtil.getString(this, StringIds.review_share_to));
        } else {
            titleBack.setText(LocalizedStringUtil.getString(this, StringIds.vote_share_to));
        }

        // The default is 1 when the caller passes no scope. The value only drives the icons here
        // and is returned only after a click.
        shareTo = getIntent().getIntExtra("share_to_k", 1);
        applyTitleTheme();
        updateShareOptions(shareTo);
    }
}
