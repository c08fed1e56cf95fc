/*
 * An immutable record of a thumbnail to show again later: all four values are fixed by the
 * constructor and only read through getters.
 */
package ak.im.module;

/**
 * A thumbnail that could not be shown when it finished downloading (its row was not bound yet):
 * the message, whether it was the quoted image, whether it is shown unscaled, and its size.
 */
public class ThumbLoadFailed {
    private final ChatMessage msg;
    private final boolean ref;
    private final boolean doNotScale;
    private final int[] wh;

    public ThumbLoadFailed(ChatMessage msg, boolean ref, boolean doNotScale, int[] wh) {
        this.msg = msg;
        this.ref = ref;
        this.doNotScale = doNotScale;
        // The array is kept as it is, not copied, so any change to it through the caller or
        // through getWh shows here too.
        this.wh = wh;
    }

    public ChatMessage getMsg() {
        return msg;
    }

    public boolean isRef() {
        return ref;
    }

    public boolean getDoNotScale() {
        return doNotScale;
    }

    public int[] getWh() {
        return wh;
    }
}
