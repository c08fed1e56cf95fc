package ak.im.module;

import java.util.Comparator;

public class ChatMessageSorter implements Comparator<ChatMessage> {
    @Override
    public int compare(ChatMessage chatMessage, ChatMessage other) {
        // Only the sign of the result matters. A null timestamp on the left always orders first.
        if (chatMessage.getTimestamp() == null) {
            return Integer.MIN_VALUE;
        }
        if (other.getTimestamp() == null) {
            return Integer.MAX_VALUE;
        }

        return chatMessage.getTimestamp().compareTo(other.getTimestamp());
    }
}
