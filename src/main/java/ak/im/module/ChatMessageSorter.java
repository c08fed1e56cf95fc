package ak.im.module;

import java.util.Comparator;

public class ChatMessageSorter implements Comparator<ChatMessage> {
    @Override
    public int compare(ChatMessage chatMessage, ChatMessage other) {
        // Only the sign of the result matters. A null timestamp orders before a non-null one.
        if (chatMessage.getTimestamp() == null) {
            return other.getTimestamp() == null ? 0 : Integer.MIN_VALUE;
        }
        if (other.getTimestamp() == null) {
            return Integer.MAX_VALUE;
        }

        return chatMessage.getTimestamp().compareTo(other.getTimestamp());
    }
}
