/*
 * Pairs an int option with a boolean state, read through getmOption and ismOptionState and changed
 * through the matching m-prefixed setters.
 */
package ak.im.event;

public class OptionState {
    private int option;
    private boolean optionState;
    /**
     * The fields are private, so all access goes through the accessors, and both values stay
     * mutable after construction.
     */
    public OptionState(int option, boolean state){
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
