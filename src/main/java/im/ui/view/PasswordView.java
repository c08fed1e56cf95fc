/*
 * An EditText set up as a masked digit field capped at six characters. A TextWatcher passes every
 * edit to the PasswordListener and reports completion when the sixth digit lands. Enter is
 * intercepted to report the current text and whether it is full.
 */
package im.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Entry for a numeric payment password of a fixed length (six digits). The listener hears each
 * change, the moment the last digit is typed, and the Enter key.
 */
public class PasswordView extends EditText {
    private static final int PASSWORD_LENGTH = 6;
    private PasswordListener listener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter drops any seventh digit, so the text never exceeds PASSWORD_LENGTH and
        // the completion check needs only equality.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) return;
                listener.passwordChange(s.toString());
                // Fires each time the length reaches six, so deleting a digit and typing it again
                // reports completion again. Edits made before a listener is set are not reported.
                if (s.length() == PASSWORD_LENGTH) listener.passwordComplete();
            }
        });
    }

    public void setPasswordListener(PasswordListener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        return getText().toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter is consumed only when a listener exists; otherwise the key gets the default
        // EditText handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && listener != null) {
            listener.keyEnterPress(getPassword(), getPassword().length() == PASSWORD_LENGTH);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface PasswordListener {
        void passwordChange(String password);

        void passwordComplete();

        void keyEnterPress(String password, boolean isComplete);
    }
}
