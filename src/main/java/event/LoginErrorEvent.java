/*
 * Holds the failure description, fixed at construction and read through getDes.
 */
package event;

/**
 * Sign-in failed; des describes why.
 */
public class LoginErrorEvent {
    private String des;

    public LoginErrorEvent(String des) {
        this.des = des;
    }

    public String getDes() {
        return des;
    }
}
