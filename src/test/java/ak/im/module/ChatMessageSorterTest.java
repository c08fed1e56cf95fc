/*
 * Checks that ChatMessageSorter treats two new ChatMessage objects, neither with a timestamp set,
 * as equal in both argument orders, as a consistent Comparator must.
 */
package ak.im.module;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageSorterTest {

    /** Two messages without a timestamp are equal, whichever side they are on. */
    @Test
    public void twoMessagesWithoutTimestampCompareEqual() {
        ChatMessage a = new ChatMessage();
        ChatMessage b = new ChatMessage();
        ChatMessageSorter sorter = new ChatMessageSorter();
        assertEquals(0, sorter.compare(a, b));
        assertEquals(0, sorter.compare(b, a));
    }
}
