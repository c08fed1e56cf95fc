/*
 * Builds the "+" row first and inserts every option just above it, so the "+" always stays last.
 * getCurrentOptions then reads every child except that last one as an EditText.
 */
package im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of a new vote: one text field per option, two to start with, and a last "+" row
 * that adds another field. The child count is therefore the option count plus one.
 */
public class VoteOptionView extends LinearLayout {
    private static final int INITIAL_OPTIONS = 2;

    public VoteOptionView(Context context) {
        this(context, null);
    }

    public VoteOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView add = new TextView(context);
        add.setText("+");
        add.setGravity(Gravity.CENTER);
        // The size is in sp, the unit TextView.setTextSize uses by default.
        add.setTextSize(20);
        add.setOnClickListener(this::onAddClick);
        addView(add, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Each addOption inserts at index count - 1. With only the "+" present, the first option
        // goes to index 0 and the second to index 1, leaving option, option, "+".
        for (int i = 0; i < INITIAL_OPTIONS; i++) addOption();
    }

    private void onAddClick(View v) {
        // The new field takes the focus so typing goes straight into it.
        addOption().requestFocus();
    }

    /** Adds an empty option field above the "+" row and returns it. */
    public EditText addOption() {
        EditText option = new EditText(getContext());
        option.setSingleLine(true);
        addView(option, getChildCount() - 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return option;
    }

    /** The text of every option field, in order, empty ones included. */
    public List<String> getCurrentOptions() {
        List<String> options = new ArrayList<>();
        // Every child but the last must be an EditText or the cast throws; the constructor's two
        // fields make the list at least two entries long.
        for (int i = 0; i < getChildCount() - 1; i++) {
            options.add(((EditText) getChildAt(i)).getText().toString());
        }
        return options;
    }
}
