/*
 * Builds the whole layout in code, once, in the constructor: a rounded white vertical panel
 * holding the title, tip, message, a content frame, the check box and a two-button bar, each
 * hidden until a setter fills it. Setters only change those views. show sets the window background
 * and applies the width after the dialog is shown. setView replaces the dialog's content with the
 * caller's view; the built panel then stops showing, but its setters still change its detached
 * views.
 */
package ak.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app's alert dialog: an optional title, a tip (a lone centred text) or a message under the
 * title, an optional custom view or list, an optional check box with its label (the "journal"),
 * and negative and positive buttons. Setters return the dialog so that calls can be chained.
 * Button listeners get the clicked button; they dismiss the dialog themselves when they should.
 */
public class AKeyDialog {
    /** Width of the dialog in dp unless setViewWidth changes it. */
    private static final int DEFAULT_WIDTH_DP = 280;

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout root;
    private final TextView titleView;
    private final TextView tipView;
    private final TextView messageView;
    private final FrameLayout contentFrame;
    private final CheckBox journalBox;
    private final LinearLayout buttonBar;
    private final TextView negativeButton;
    private final TextView positiveButton;
    /**
     * Made by the first setAdapter and kept from then on; while it is null, setOnItemClickListener
     * does nothing.
     */
    private ListView listView;
    /**
     * Holds the last view given to setContentView or setView; show checks its parent to tell the
     * two cases apart.
     */
    private View customView;
    private int widthDp = DEFAULT_WIDTH_DP;

    public AKeyDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // The window's own title is removed, so only the built title view can show one.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        // The bottom padding is 8 dp against 16 dp on the other sides, which keeps the button bar
        // close to the lower edge.
        root.setPadding(pad, pad, pad, dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        titleView = text(18, Gravity.CENTER);
        tipView = text(16, Gravity.CENTER);
        messageView = text(15, Gravity.START);
        contentFrame = new FrameLayout(context);
        journalBox = new CheckBox(context);
        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = button();
        positiveButton = button();
        // Both buttons have width 0 and weight 1, so they share the bar equally; a single visible
        // button takes the whole bar because the other one is GONE.
        buttonBar.addView(negativeButton, new LinearLayout.LayoutParams(0, dp(44), 1f));
        buttonBar.addView(positiveButton, new LinearLayout.LayoutParams(0, dp(44), 1f));

        // Every part starts GONE and in a fixed order. Setters only make parts visible, so the
        // order on screen never depends on the order of the setter calls.
        for (View v : new View[]{titleView, tipView, messageView, contentFrame, journalBox, buttonBar}) {
            v.setVisibility(View.GONE);
            root.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(root);
    }

    /**
     * Converts dp to whole pixels by rounding: 16 dp gives 32 px at density 2.0 and 24 px at
     * density 1.5.
     */
    private int dp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics()));
    }

    /**
     * Shared text factory; its 4 dp top and 8 dp bottom padding spaces the stacked texts apart.
     */
    private TextView text(int sp, int gravity) {
        TextView t = new TextView(context);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(Color.BLACK);
        t.setGravity(gravity);
        t.setPadding(0, dp(4), 0, dp(8));
        return t;
    }

    /**
     * Each button is hidden on its own as well as through the bar, so setting only one button
     * leaves the other one hidden.
     */
    private TextView button() {
        TextView b = text(16, Gravity.CENTER);
        b.setTextColor(0xFF1E88E5);
        b.setVisibility(View.GONE);
        return b;
    }

    public Context getContext() {
        return context;
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public AKeyDialog setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * titleRes is a string resource id, as are the int arguments of the other text and button
     * overloads.
     */
    public AKeyDialog setTitle(int titleRes) {
        return setTitle(context.getString(titleRes));
    }

    public AKeyDialog setTip(CharSequence tip) {
        tipView.setText(tip);
        tipView.setVisibility(View.VISIBLE);
        return this;
    }

    public AKeyDialog setTip(int tipRes) {
        return setTip(context.getString(tipRes));
    }

    public AKeyDialog setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public AKeyDialog setMessage(int messageRes) {
        return setMessage(context.getString(messageRes));
    }

    /** Puts a custom view in the body, in place of a previous one. */
    public AKeyDialog setContentView(View view) {
        customView = view;
        // Clearing first keeps a single child in the frame. A view that already has another parent
        // makes addView throw.
        contentFrame.removeAllViews();
        contentFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentFrame.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Makes view the whole dialog: it brings its own look and buttons, so the title, texts and
     * button bar are left out.
     */
    public AKeyDialog setView(View view) {
        customView = view;
        dialog.setContentView(view);
        return this;
    }

    /** Shows a list in the body; see setOnItemClickListener. */
    public AKeyDialog setAdapter(ListAdapter adapter) {
        // The list is created and put into the content frame only once; later calls only swap its
        // adapter.
        if (listView == null) {
            listView = new ListView(context);
            setContentView(listView);
        }
        listView.setAdapter(adapter);
        return this;
    }

    public AKeyDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Called before setAdapter, the listener is dropped, so setAdapter has to come first.
        if (listView != null) listView.setOnItemClickListener(listener);
        return this;
    }

    /** Shows a check box labelled journal under the texts. */
    public AKeyDialog setJournal(CharSequence journal) {
        journalBox.setText(journal);
        journalBox.setVisibility(View.VISIBLE);
        return this;
    }

    public AKeyDialog setCheck(boolean checked) {
        journalBox.setChecked(checked);
        return this;
    }

    public boolean getChecked() {
        return journalBox.isChecked();
    }

    public AKeyDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        return setButton(positiveButton, text, listener);
    }

    public AKeyDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButton(context.getString(textRes), listener);
    }

    /**
     * color here is an ARGB colour value, not a resource id, unlike setNegativeTextColor.
     */
    public AKeyDialog setPositiveButton(CharSequence text, int color, View.OnClickListener listener) {
        positiveButton.setTextColor(color);
        return setPositiveButton(text, listener);
    }

    public AKeyDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        return setButton(negativeButton, text, listener);
    }

    public AKeyDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return setNegativeButton(context.getString(textRes), listener);
    }

    /**
     * In this overload the colour comes last, whereas in setPositiveButton's colour form it comes
     * before the listener.
     */
    public AKeyDialog setNegativeButton(CharSequence text, View.OnClickListener listener, int color) {
        negativeButton.setTextColor(color);
        return setNegativeButton(text, listener);
    }

    private AKeyDialog setButton(TextView button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
        return this;
    }

    /** Text size (sp) of the tip and the message. */
    public AKeyDialog setMessageTextSize(int sp) {
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    /** Text size (sp) of the positive button. */
    public AKeyDialog setPositiveTextSize(int sp) {
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    /** Colour of the negative button's text, given as a colour resource. */
    public AKeyDialog setNegativeTextColor(int colorRes) {
        // getColor with a null theme reads the colour straight from the resources.
        negativeButton.setTextColor(context.getResources().getColor(colorRes, null));
        return this;
    }

    /** Text size (sp) of the negative button. */
    public AKeyDialog setNegativeTextSize(int sp) {
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    /** Width of the dialog in dp. */
    public AKeyDialog setViewWidth(int widthDp) {
        this.widthDp = widthDp;
        // The width is applied now and again in show, so it holds whether it is set before or
        // after show.
        applyWidth();
        return this;
    }

    private void applyWidth() {
        Window window = dialog.getWindow();
        // Without a window, the width stays in widthDp until the next show applies it.
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        // 280 dp at density 3.0 becomes a window width of 840 px; the window's height is left
        // unchanged.
        lp.width = dp(widthDp);
        window.setAttributes(lp);
    }

    public AKeyDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AKeyDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AKeyDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    /** Clears the window's own background, so that a view given to setView shows its own edges. */
    public AKeyDialog setBack() {
        Window window = dialog.getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    public AKeyDialog show() {
        // The window background is made transparent while the built panel is in use (no custom
        // view, or one inside the content frame), so the panel's rounded corners show. After
        // setView it stays as it is unless setBack is called. The width is applied after
        // dialog.show on every call.
        if (customView == null || customView.getParent() == contentFrame) {
            Window window = dialog.getWindow();
            if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        applyWidth();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void cancel() {
        dialog.cancel();
    }
}
