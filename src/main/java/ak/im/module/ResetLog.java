/*
 * Filled through setters one field at a time; id keeps Java's signed byte range, -128 to 127.
 */
package ak.im.module;

/**
 * One reset record read from the Bluetooth key: its id and its 8 state bytes as hex.
 */
public class ResetLog {
    private byte id;
    private String state;

    public void setId(byte id) {
        this.id = id;
    }

    public void setState(String state) {
        this.state = state;
    }
}
