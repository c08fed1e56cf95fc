package ak.im.event;

import ak.im.module.ChatMessage;

/**
 * Posted when a picture of a message (its thumbnail or its original) is on the phone: the
 * message, whether the picture is that of the message it refers to (or, from the message list,
 * whether it was sent), whether the original is shown (or whether it is an article), the
 * picture's width and height, and whether the message list posted it.
 */
public class ThumbDownloadOverEvent {
    private final ChatMessage msg;
    private final boolean ref;
    private final boolean original;
    private final int[] size;
    private final boolean fromList;

    public ThumbDownloadOverEvent(ChatMessage msg, boolean ref, boolean original, int[] size, boolean fromList) {
        this.msg = msg;
        this.ref = ref;
        this.original = original;
        this.size = size;
        this.fromList = fromList;
    }

    public ChatMessage getMsg() {
        return msg;
    }

    public boolean isRef() {
        return ref;
    }

    public boolean isOriginal() {
        return original;
    }

    public int[] getSize() {
        return size;
    }

    public boolean isFromList() {
        return fromList;
    }
}
