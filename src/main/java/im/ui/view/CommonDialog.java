/*
 * Dialog in the CommonDialog style whose content is a layout inflated into a LinearLayout styled
 * as DialogLayout. bindViews finds the content text, title text, title row and button bar by id,
 * and the setters write to whichever of them the layout has. The default constructor uses
 * dialog_tip and also cancels AutoSize for an Activity context; the layout constructor does
 * neither.
 */
package im.ui.view;

import ak.im.utils.AutoSizeUtils2;
import app.res.LayoutRes2;
import app.res.StyleResources;
import app.res.ViewIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 对话框
 * <p>
 * 样式使用定制
 * 布局使用定制
 * </p>
 * <p>
 * dismiss方法忽略异常
 * </p>
 */
public class CommonDialog extends Dialog {
    public static final int BUTTON1_ID = ViewIds.dialog_btn1;
    public static final int BUTTON2_ID = ViewIds.dialog_btn2;
    public static final int BUTTON3_ID = ViewIds.dialog_btn3;

    protected DialogButtons buttons;
    protected TextView contentText;
    protected TextView titleText;
    private View titleLayout;


    public CommonDialog(Context context) {
        super(context, StyleResources.CommonDialog);
        LinearLayout dummy_parent = new LinearLayout(context, null, StyleResources.DialogLayout);
        // inflate with a non-null root attaches the views and returns that root, so layout is the
        // styled LinearLayout itself, and it becomes the content view.
        View layout = LayoutInflater.from(context).inflate(LayoutRes2.dialog_tip, dummy_parent);

        bindViews(context, layout);
        if (context instanceof Activity) {
            AutoSizeUtils2.cancelAutoSize((Activity) context);
        }
    }


    public CommonDialog(Context context, int layout) {
        super(context, StyleResources.CommonDialog);
        LinearLayout dummy_parent = new LinearLayout(context, null, StyleResources.DialogLayout);
        View v = LayoutInflater.from(context).inflate(layout, dummy_parent);
        bindViews(context, v);
    }

    private void bindViews(Context context, View v) {
        // Any id missing from the layout leaves its field null. setContent and setTitle check for
        // this, but both setButtons methods need a dialog_buttons view.
        setContentView(v);
        contentText = (TextView) v.findViewById(ViewIds.dialog_content);
        titleText = (TextView) v.findViewById(ViewIds.dialog_title);
        titleLayout = v.findViewById(ViewIds.dialog_titles);
        buttons = (DialogButtons) v.findViewById(ViewIds.dialog_buttons);
    }


    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    public void setButtons(String[] titles, View.OnClickListener listener) {
        buttons.setButtons(titles, listener);
    }

    public void setContent(CharSequence message) {
        if (contentText != null) contentText.setText(message);
    }

    @Override
    public void setTitle(CharSequence title) {
        // When a title view exists, the row is shown. When there is none, the row is hidden, so a
        // row without a title text never appears.
        if (titleText != null) {
            titleText.setText(title);
            if (titleLayout != null) titleLayout.setVisibility(View.VISIBLE);
        } else if (titleLayout != null) {
            titleLayout.setVisibility(View.GONE);
        }
    }

    public void setButtons(int[] titles, View.OnClickListener listener) {
        // Ids are resolved in order, so titles[i] labels button i. An unknown id makes getString
        // throw NotFoundException before any button is set.
        String[] titlesStrings = new String[titles.length];
        Resources resources = getContext().getResources();
        for (int i = 0; i < titlesStrings.length; i++) {
            titlesStrings[i] = resources.getString(titles[i]);
        }
        buttons.setButtons(titlesStrings, listener);
    }

    public void setContent(int message) {
        if (contentText != null) contentText.setText(message);
    }

    @Override
    public void setTitle(int title) {
        if (titleText != null) {
            titleText.setText(title);
            if (titleLayout != null) titleLayout.setVisibility(View.VISIBLE);
        } else if (titleLayout != null) {
            titleLayout.setVisibility(View.GONE);
        }
    }
}
