/*
 * Remembers the listener it was given, so the NoEvent setters can detach it through the
 * superclass, change the state and then attach the same listener again.
 */
package ak.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The app's on/off switch. Besides the usual setChecked, it can be set from stored state without
 * calling its OnCheckedChangeListener (the NoEvent forms), so showing a saved setting does not
 * send it back to the server.
 */
public class AKSwitchBtn extends Switch {
    private OnCheckedChangeListener checkedListener;

    public AKSwitchBtn(Context context) {
        super(context);
    }

    public AKSwitchBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AKSwitchBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The NoEvent methods restore this copy, so the listener has to be set through this
        // override to survive them.
        checkedListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Sets the state at once, without the thumb animation. */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        // jumpDrawablesToCurrentState ends the thumb and track drawables' transition, so they show
        // the new state at once.
        jumpDrawablesToCurrentState();
    }

    public void setCheckedNoEvent(boolean checked) {
        // Detaching through super leaves checkedListener untouched, so the same listener is put
        // back after setChecked.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(checkedListener);
    }

    public void setCheckedImmediatelyNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setCheckedImmediately(checked);
        super.setOnCheckedChangeListener(checkedListener);
    }
}
