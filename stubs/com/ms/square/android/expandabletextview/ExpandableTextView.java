/*
 * Stands in for ExpandableTextView (com.ms.square.android.expandabletextview, not served): a text
 * shown collapsed to a few lines, with a toggle under it when the text is longer; a tap on the
 * toggle expands or collapses it. In a list the collapsed state of each position is kept in the
 * given SparseBooleanArray (true = collapsed).
 */
package com.ms.square.android.expandabletextview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpandableTextView extends LinearLayout {
    /**
     * Fixed here, and the given attributes are ignored; the library reads this limit from its
     * maxCollapsedLines XML attribute, which defaults to 8.
     */
    private static final int MAX_COLLAPSED_LINES = 8;
    private final TextView textView;
    private final TextView toggleView;
    private boolean collapsed = true;
    private SparseBooleanArray collapsedStates;
    private int position;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        toggleView = new TextView(context);
        toggleView.setText("\u2026");
        toggleView.setVisibility(GONE);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        toggleView.setOnClickListener(v -> {
            collapsed = !collapsed;
            if (collapsedStates != null) collapsedStates.put(position, collapsed);
            // The text switches at once here, while the library's view animates the height change.
            apply();
        });
    }

    private void apply() {
        textView.setMaxLines(collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        textView.setEllipsize(collapsed ? TextUtils.TruncateAt.END : null);
        textView.post(() -> {
            android.text.Layout layout = textView.getLayout();
            boolean longer = layout != null && (layout.getLineCount() > MAX_COLLAPSED_LINES
                    || layout.getEllipsisCount(layout.getLineCount() - 1) > 0);
            toggleView.setVisibility(longer || !collapsed ? VISIBLE : GONE);
        });
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        apply();
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStates, int position) {
        this.collapsedStates = collapsedStates;
        this.position = position;
        collapsed = collapsedStates.get(position, true);
        setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public TextView getTextView() {
        return textView;
    }
}
