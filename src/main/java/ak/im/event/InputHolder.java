package ak.im.event;

/**
 * The text the user typed to choose the enterprise server.
 */
public class InputHolder {
    private final String input;

    public InputHolder(String input) {
        this.input = input;
    }

    public String getInput() {
        return input;
    }
}
