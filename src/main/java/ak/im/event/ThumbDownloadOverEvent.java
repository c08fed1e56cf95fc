/*
 * An immutable holder: the constructor stores all five values and the getters return them
 * unchanged. The two flags are kept by position, as first and second, and read through isRef and
 * isOriginal, whose names fit only the loader's meaning.
 */
package ak.im.event;

import ak.im.module.ChatMessage;

/**
 * Posted when a message's thumbnail is ready: the message, two flags of the poster (the loader:
 * reference image and original size; the message list: sent and article), the thumbnail's
 * width/height pair and whether the message list itself posted it.
 */
public class ThumbDownloadOverEvent {
    private final ChatMessage msg;
    private final boolean first;
    private final boolean second;
    private final int[] wh;
    private final boolean fromList;

    public ThumbDownloadOverEvent(ChatMessage msg, boolean first, boolean second, int[] wh, boolean fromList) {
        this.msg = msg;
        this.first = first;
        this.second = second;
        this.wh = wh;
        this.fromList = fromList;
    }

    public ChatMessage getMsg() {
        return msg;
    }

    public boolean isRef() {
        return first;
    }

    public boolean isOriginal() {
        return second;
    }

    /**
     * Returns the stored array itself, so every subscriber sees the same width/height pair.
     */
    public int[] getWh() {
        return wh;
    }

    public boolean isFromList() {
        return fromList;
    }
}
