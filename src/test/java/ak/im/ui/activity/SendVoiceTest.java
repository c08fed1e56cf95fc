/*
 * Records voice messages by sending made-up touch events to the chat window and writing random
 * bytes into the file the recorder names. Each upload is checked by downloading it through
 * TwoAccounts. centre, touch and startRecording all work on the main looper, and every step idles
 * it so queued UI work runs before the next check. A hold advances both clocks: Thread.sleep moves
 * real time and idleFor moves the looper's time by the same span. The test then has bob send the
 * last voice back and taps the incoming row to download and play it.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import ak.im.sdk.manager.MessageManager;
import ak.im.utils.DateUtils;
import ak.im.utils.FileUtil;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * In alice's chat with bob the voice control shows the voice panel; a press held on it about two seconds records and
 * sends bob an audio message with the recorded bytes, and the next held press, with nothing tapped between, sends bob the
 * next; a press let go within a second sends nothing and says it was too short. alice's row shows the voice sent;
 * bob's sent back shows in a row whose tap brings the file down and then plays it, the row's
 * animation running until the voice ends.
 */
@RunWith(RobolectricTestRunner.class)
public class SendVoiceTest {
    @Test
    public void aHeldPressSendsBobTheRecording() throws Exception {
        // Granted before the accounts and the chat are set up, so every later permission check in
        // the chat finds it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TwoAccounts two = new TwoAccounts();
        two.bob();
        two.aliceSignsIn();
        ChatActivity chat = two.aliceOpensChatWith("bob");
        // onScreen lays the window out first, so the control has a real size and position before
        // centre reads them.
        View voice = StandInSession.onScreen(chat, chat.findViewById(ViewIds.chat_voice_btn));
        View panel = chat.findViewById(ViewIds.ll_voice);
        // A tap (down then up at one point) switches the input to the voice panel, and the panel's
        // hint text confirms the switch.
        touch(chat, centre(voice), MotionEvent.ACTION_DOWN);
        touch(chat, centre(voice), MotionEvent.ACTION_UP);
        assertTrue(panel.isShown());
        assertTrue(TwoAccounts.shows(panel, chat.getString(ak.im.R.string.hold_voice_to_talk)));

        // two voices one after the other, each held on the control and let go where it went down, nothing tapped between
        float[] at = centre(StandInSession.onScreen(chat, voice));
        View popup = chat.findViewById(ViewIds.rcChat_popup);
        // 700 KiB per voice, written over the recorder's file, so the upload can be compared byte
        // for byte with what is downloaded.
        byte[] recorded = new byte[700 * 1024];
        Message got = null;
        for (int i = 0; i < 2; i++) {
            startRecording(chat, at, popup);
            assertArrayEquals(at, centre(StandInSession.onScreen(chat, voice)), 0f);
            // A seed of 7 on the first pass and 8 on the second gives the two voices different
            // contents, so the second check cannot pass on the first upload.
            new java.util.Random(7 + i).nextBytes(recorded);
            // Written after startRecording, while the finger is still down, so getAudioFileName
            // names this press's file. The path joins the temp audio folder with that name.
            Files.write(Paths.get(FileUtil.getTempUserAudioPath() + chat.audioRecorder.getAudioFileName()), recorded);
            // With startRecording's 250 ms, this holds the press over a second on both clocks,
            // unlike the too-short press further down.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            touch(chat, at, MotionEvent.ACTION_UP);
            // waitFor returns once bobGot holds a message, and poll then removes it. That leaves
            // the queue empty for the next pass and for the emptiness check after the short press.
            TwoAccounts.waitFor(() -> !two.bobGot.isEmpty());
            got = two.bobGot.poll();
            assertEquals("audio", MessageManager.getStringProperty(got, "message.prop.ctrl.msgtype"));
            // The body is JSON whose key field names the uploaded file; downloading it must return
            // exactly the bytes written in this pass.
            assertArrayEquals(recorded, two.download(JSON.parseObject(got.getBody()).getString("key")));
        }
        // got is the second voice here, so key and length belong to it; both are reused when bob
        // sends that voice back.
        String key = JSON.parseObject(got.getBody()).getString("key");
        // audioLength from the body, formatted by DateUtils.getAudioDur, is the text alice's sent
        // row must show.
        String length = DateUtils.getAudioDur(JSON.parseObject(got.getBody()).getIntValue("audioLength"));
        TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), length));

        // Down and then up at once, with no sleeps between. The popup must show the too-short
        // text, and two seconds later on both clocks bob's queue must still be empty.
        startRecording(chat, at, popup);
        touch(chat, at, MotionEvent.ACTION_UP);
        assertTrue(TwoAccounts.shows(popup, chat.getString(StringIds.speaking_too_short)));
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(two.bobGot.isEmpty());

        // bob sends the voice back: alice's row shows it, a tap brings its file down, the next plays it
        JSONObject voiceBack = JSON.parseObject(got.getBody());
        // srcUri ends in the second voice's key, so the download started by the first tap must
        // produce a file the size of that voice's bytes.
        voiceBack.put("srcUri", "/bob/" + key);
        Message back = TwoAccounts.text("alice", voiceBack.toJSONString());
        // The message type goes on as a Jive property, beside the JSON body that TwoAccounts.text
        // puts in the stanza.
        JivePropertiesManager.addProperty(back, "message.prop.im.msgtype", "audio");
        two.bob.sendStanza(back);
        // rl_left_audio is the incoming voice row, and findViewById returns null until the list
        // has bound one.
        TwoAccounts.waitFor(() -> chat.findViewById(ViewIds.rl_left_audio) != null);
        View row = chat.findViewById(ViewIds.rl_left_audio);
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        assertTrue(TwoAccounts.shows(row, length));
        String file = FileUtil.getUserAudioPath() + key;
        // ShadowMediaPlayer needs media info registered for this data source. A 1000 ms duration
        // with a preparation delay of 0 makes playback end after one second of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The first tap only starts the download; the wait compares the file's size with the
        // recorded bytes, and only then does the second tap play it.
        row.performClick();
        TwoAccounts.waitFor(() -> new File(file).length() == recorded.length);
        row.performClick();
        assertTrue(chat.mediaPlayer.isPlaying());
        assertTrue(playing(chat).isRunning());
        // Advancing the looper by the registered 1000 ms ends playback, which must stop both the
        // player and the row's animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(chat.mediaPlayer.isPlaying());
        assertFalse(playing(chat).isRunning());
    }

    /** The animation of bob's voice row's audio image. */
    static AnimationDrawable playing(Activity chat) {
        // Idled first, so pending UI updates from the player starting or stopping reach the row
        // before its drawable is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 of getCompoundDrawables is the left drawable; the cast fails if that drawable is
        // not an AnimationDrawable.
        return (AnimationDrawable) ((TextView) chat.findViewById(ViewIds.btn_left_audio)).getCompoundDrawables()[0];
    }

    /** The finger goes down on the voice control and stays until the recording popup shows the recording. */
    static void startRecording(Activity chat, float[] at, View popup) throws InterruptedException {
        touch(chat, at, MotionEvent.ACTION_DOWN);
        // 250 ms of looper time lets the press handling run. waitFor then polls until the popup
        // shows the swipe-up-to-cancel hint, the sign that recording has begun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        TwoAccounts.waitFor(() -> popup.isShown() && TwoAccounts.shows(popup, chat.getString(StringIds.cancel_send_by_swiping_up)));
    }

    /** The middle of the view, in the window. */
    static float[] centre(View view) {
        // getLocationInWindow fills in x then y of the top-left corner, and half the size is added
        // to each. For example, a 100x40 view at (20, 300) gives (70, 320).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A finger at that point of the screen. */
    static void touch(Activity chat, float[] at, int action) {
        // The same time serves as down time and event time; the final 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
        // Idled after every event, so the handlers' posted work runs before the caller's next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
