package ak.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import ak.im.sdk.manager.MessageManager;
import ak.im.utils.FileUtil;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * In alice's chat with bob the voice control shows the voice panel; a press held on it about two seconds records and
 * sends bob an audio message with the recorded bytes; a press let go within a second sends nothing and says it was too
 * short.
 */
@RunWith(RobolectricTestRunner.class)
public class SendVoiceTest {
    @Test
    public void aHeldPressSendsBobTheRecording() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TwoAccounts two = new TwoAccounts();
        two.bob();
        two.aliceSignsIn();
        ChatActivity chat = two.aliceOpensChatWith("bob");
        View voice = chat.findViewById(ViewIds.chat_voice_btn);
        assertTrue(voice.isShown() && voice.getWidth() > 0 && voice.getHeight() > 0);
        View panel = chat.findViewById(ViewIds.ll_voice);
        touch(chat, voice, MotionEvent.ACTION_DOWN);
        touch(chat, voice, MotionEvent.ACTION_UP);
        assertTrue(panel.isShown());
        assertTrue(TwoAccounts.shows(panel, chat.getString(ak.im.R.string.hold_voice_to_talk)));

        View popup = chat.findViewById(ViewIds.rcChat_popup);
        startRecording(chat, voice, popup);
        byte[] recorded = new byte[700 * 1024];
        new java.util.Random(7).nextBytes(recorded);
        Files.write(Paths.get(FileUtil.getTempUserAudioPath() + chat.audioRecorder.getAudioFileName()), recorded);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        touch(chat, voice, MotionEvent.ACTION_UP);
        TwoAccounts.waitFor(() -> !two.bobGot.isEmpty());
        Message got = two.bobGot.poll();
        assertEquals("audio", MessageManager.getStringProperty(got, "message.prop.ctrl.msgtype"));
        assertArrayEquals(recorded, two.download(JSON.parseObject(got.getBody()).getString("key")));

        if (!panel.isShown()) {
            touch(chat, voice, MotionEvent.ACTION_DOWN);
            touch(chat, voice, MotionEvent.ACTION_UP);
        }
        startRecording(chat, voice, popup);
        touch(chat, voice, MotionEvent.ACTION_UP);
        assertTrue(TwoAccounts.shows(popup, chat.getString(StringIds.speaking_too_short)));
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(two.bobGot.isEmpty());
    }

    /** The finger goes down on the voice control and stays until the recording popup shows the recording. */
    private static void startRecording(Activity chat, View voice, View popup) throws InterruptedException {
        touch(chat, voice, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        TwoAccounts.waitFor(() -> popup.isShown() && TwoAccounts.shows(popup, chat.getString(StringIds.cancel_send_by_swiping_up)));
    }

    private static void touch(Activity chat, View view, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
