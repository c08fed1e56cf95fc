/*
 * Checks that EventBusUtils tolerates a subscriber that registers twice and unregisters twice. The
 * subscriber must get each event once while registered and nothing afterwards.
 */
package ak.im.utils;

import static org.junit.Assert.assertEquals;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusUtilsTest {

    /**
     * A subscriber that records every String event it receives, in arrival order.
     */
    public static class Screen {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void onEvent(String event) {
            got.add(event);
        }
    }

    /** A screen registering twice still gets each event once, and none after it unregisters. */
    @Test
    public void registeredScreenGetsEachEventOnceUntilUnregistered() {
        Screen screen = new Screen();
        EventBusUtils.register(screen);
        // A second register must not create a second subscription, or "refresh" would arrive
        // twice.
        EventBusUtils.register(screen);
        EventBusUtils.sendEvent("refresh");
        EventBusUtils.unregister(screen);
        // A second unregister must not throw.
        EventBusUtils.unregister(screen);
        EventBusUtils.sendEvent("late");
        // The list is checked right after sendEvent, so delivery must happen on the posting thread
        // before sendEvent returns.
        assertEquals(List.of("refresh"), screen.got);
    }
}
