/*
 * Checks AKTextLengthInputFilter on an EditText. Text within the limit passes with no message.
 * Longer text is cut to the limit, and the filter posts a single ToastEvent carrying its message.
 * The test instance subscribes itself to the default EventBus to collect those messages.
 */
package ak.im.module;

import static org.junit.Assert.assertEquals;

import ak.im.event.ToastEvent;

import android.text.InputFilter;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AKTextLengthInputFilterTest {
    /**
     * Filled by onEvent. JUnit makes a new instance for each test, so the list starts empty.
     */
    private final List<String> toasts = new ArrayList<>();

    @Subscribe
    public void onEvent(ToastEvent event) {
        toasts.add(event.message);
    }

    /** The cancellation reason: 20 characters at most; a longer input is cut and the limit shown once. */
    @Test
    public void reasonIsCutAtTwentyWithItsMessage() {
        EditText reason = new EditText(RuntimeEnvironment.getApplication());
        reason.setFilters(new InputFilter[]{new AKTextLengthInputFilter(20, "at most 20")});
        // Unregistered in the finally block, so a failed assertion does not leave this instance
        // subscribed to the shared default bus.
        EventBus.getDefault().register(this);
        try {
            reason.setText("short reason");
            assertEquals(0, toasts.size());

            reason.setText("a reason that is far too long");
            // The 29-character input keeps only its first 20 characters.
            assertEquals("a reason that is far", reason.getText().toString());
            assertEquals(List.of("at most 20"), toasts);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
