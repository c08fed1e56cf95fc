/*
 * Shows the organization name and description of a channel named by an intent extra, setting each
 * value apart from its localized label. init looks the channel up through
 * ChannelManager.getChannelAnyway and builds two spannable strings in which the text after each
 * label is gray. The description also gets a slightly smaller size, wider line spacing and a
 * first-line indent. The more button is hidden.
 */
package ak.im.ui.activity;

import ak.im.module.AKChannel;
import ak.im.sdk.manager.ChannelManager;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ColorRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

public class ChannelOrgIntroActivity extends SwipeBackActivity {
    TextView orgNameText;
    TextView orgIntroText;
    ImageView moreButton;
    TextView backText;

    private String logTag = "ChannelOrgIntroActivity";

    private void onBackClicked(View v){
        finish();
    }

    private void init(){
        backText = findViewById(ViewIds.tv_title_back);
        orgNameText = findViewById(ViewIds.tv_channel_org_name);
        orgIntroText = findViewById(ViewIds.tv_channel_org_intro);
        moreButton = findViewById(ViewIds.iv_other_op);
        backText.setOnClickListener(this::onBackClicked);
        backText.setText(LocalizedStringUtil.getString(context,StringIds.org_intro));

        // This is the same extra key that ChannelInfoActivity forwards.
        String channelName = getIntent().getStringExtra("12CFF710F2357181");
        AKChannel channel = ChannelManager.getSingleton().getChannelAnyway(channelName);
        String prefixOrg= LocalizedStringUtil.getString(context,StringIds.org_name)+":  ";
        String orgName = channel.org;
        // The gray span runs from the end of the label to the end of the text. For example, a
        // label of "Name:  " (7 characters) colors positions 7 through the end. With
        // EXCLUSIVE_INCLUSIVE, text appended at the end would also be gray.
        SpannableStringBuilder ssb = new SpannableStringBuilder(prefixOrg+orgName);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(ColorRes2.gray));
        ssb.setSpan(fcs,prefixOrg.length(),ssb.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        orgNameText.setText(ssb);

        String prefixIntro= LocalizedStringUtil.getString(context,StringIds.org_simple_intro)+":\n";
        String orgIntro = channel.orgDes;
        ssb = new SpannableStringBuilder(prefixIntro+orgIntro);
        // Size, color, spacing and indent are applied only to a non-empty description.
        if(!TextUtils.isEmpty(orgIntro)) {
            ssb.setSpan(fcs,prefixIntro.length(),ssb.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.95f), prefixIntro.length(),ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The paint is taken from the TextView itself, so the measured indent matches the font
            // the text is drawn in.
            Paint paint = orgIntroText.getPaint();
            Rect rect = new Rect();
            // Adds no fixed extra spacing but scales line height by 1.37.
            orgIntroText.setLineSpacing(0f,1.37f);
            // The prefix always ends with ":\n", so it holds at least the two characters measured
            // here, even when the localized label is empty.
            paint.getTextBounds(prefixIntro,0,2,rect);
            Log.i(logTag,"get bounds info:"+rect.toString()+",w:"+rect.width()+",height:"+rect.height());
            // indent the description by the width of the first two characters of its prefix
            ssb.setSpan(new LeadingMarginSpan.Standard(rect.right-rect.left,0),prefixIntro.length(),ssb.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        orgIntroText.setText(ssb);
        moreButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_channel_org_intro);
        init();
    }
}
