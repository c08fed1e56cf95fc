/*
 * Holds a from string with a getter and a setter. The no-argument constructor leaves it null until
 * setFrom is called.
 */
package ak.im.event;

public class SenderHolder {
    private String from;
    public SenderHolder() {
        super();
    }

    public SenderHolder(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
