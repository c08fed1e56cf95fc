package ak.im.event;

/**
 * The password entered for an encrypted archive.
 */
public class PasswordInputEvent {
    private final String pwd;

    public PasswordInputEvent(String pwd) {
        this.pwd = pwd;
    }

    public String getPwd() {
        return pwd;
    }
}
