/*
 * Holds an int option and a boolean optionState with the same accessor names as OptionState, so
 * the two types differ only in their class.
 */
package ak.im.event;

public class OptionSwitchState {
    private int option;
    private boolean optionState;
    /**
     * Both values stay mutable after construction through setmOption and setmOptionState.
     */
    public OptionSwitchState(int option, boolean state){
        super();
        this.option=option;
        this.optionState=state;
    }

    public int getmOption() {
        return option;
    }

    public boolean ismOptionState() {
        return optionState;
    }

    public void setmOption(int option) {
        this.option = option;
    }

    public void setmOptionState(boolean optionState) {
        this.optionState = optionState;
    }
}
