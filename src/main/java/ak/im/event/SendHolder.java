/*
 * Holds an untyped Object that can be read and replaced. The no-argument constructor leaves it
 * null, and callers must cast the value they read.
 */
package ak.im.event;

public class SendHolder {
    private Object send;
    public SendHolder() {
        super();
    }

    public SendHolder(Object o) {
        this.send=o;
    }

    public Object getSend() {
        return send;
    }

    public void setSend(Object send) {
        this.send = send;
    }
}
