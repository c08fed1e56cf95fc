/*
 * Signs alice in through TwoAccounts and checks the chat's "+" panel: hidden at first, opened by
 * StandInSession.tools, hidden again by a tap in the messages. Its send-file tool then hands the
 * picker's file to the chat. The picker itself is not run: its started intent is checked to be
 * ACTION_GET_CONTENT and answered with a file Uri, and bob's received message must be of the file
 * type.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import ak.im.sdk.manager.MessageManager;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * alice's chat opens with its "+" panel hidden; the input's "+" shows it, a short tap in the messages hides it, and its
 * "Send file" with a picked file sends bob a file message.
 */
@RunWith(RobolectricTestRunner.class)
public class SendFileTest {
    @Test
    public void aPickedFileReachesBob() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        two.aliceSignsIn();
        ChatActivity chat = two.aliceOpensChatWith("bob");
        View grid = chat.findViewById(ViewIds.ll_add_operation);
        assertFalse(grid.isShown());
        StandInSession.tools(chat);
        tapMessages(chat);
        assertFalse(grid.isShown());
        StandInSession.tapTool(chat, chat.getString(StringIds.send_file));

        // A real temporary file with content, so the Uri handed back below points at something.
        File file = File.createTempFile("notes", ".txt");
        Files.writeString(file.toPath(), "minutes of the meeting");
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Message got = two.bobGot.poll(60, TimeUnit.SECONDS);
        assertEquals("file", MessageManager.getStringProperty(got, "message.prop.ctrl.msgtype"));
    }

    /** A short tap in the middle of the chat's message list, as the screen passes it on. */
    private static void tapMessages(Activity chat) {
        View list = chat.findViewById(ViewIds.chat_list);
        assertTrue(list.isShown() && list.getWidth() > 0 && list.getHeight() > 0);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The list's middle in window coordinates, the ones the activity's dispatchTouchEvent
        // takes.
        float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share a down time and come 50 ms apart, a short tap rather than a long
        // press.
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the tap posted, so the panel's hiding is done before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
