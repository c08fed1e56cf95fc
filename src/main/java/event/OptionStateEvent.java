/*
 * Pairs an option number with its new on or off state; both are fixed at construction and read
 * through getmOption and ismOptionState.
 */
package event;

/**
 * A privacy or security option (mOption, numbered as the settings screens switch on) and its new state.
 */
public class OptionStateEvent {
    private int mOption;
    private boolean mOptionState;

    public OptionStateEvent(int mOption, boolean mOptionState) {
        this.mOption = mOption;
        this.mOptionState = mOptionState;
    }

    public int getmOption() {
        return mOption;
    }

    public boolean ismOptionState() {
        return mOptionState;
    }
}
