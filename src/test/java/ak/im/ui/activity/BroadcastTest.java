/*
 * Sends a text broadcast and then a voice broadcast from alice in the app to two plain XMPP peers,
 * bob and carol. It checks both what the peers receive and what the broadcast list shows.
 * newBroadcast walks the list's new-broadcast button, the user picker and the hand-back of its
 * result to open a NewBroadcastActivity addressed to both. got attaches a listener to each peer
 * before anything is sent and queues only messages that have a body. For the voice, the test
 * writes its own seeded random bytes into the file the record presenter names, so the bytes each
 * peer downloads can be compared exactly.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ak.im.module.User;
import ak.im.utils.DateUtils;
import ak.im.utils.FileUtil;
import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

/**
 * Alice starts a broadcast from her broadcast list, picks two friends and sends a text: each gets it
 * from her, and her list shows it. An empty text first is refused, as the presenter checks. Then a voice, the
 * permission held: the voice control opens the voice panel, a press held on it sends both the recorded bytes, and
 * the list shows the voice.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
    @Test
    public void aBroadcastReachesBothFriendsAndIsListed() throws Exception {
        StandInServer server = Online.alice("bob", "carol");
        // Both queues are attached before any send, so no broadcast can arrive unseen.
        BlockingQueue<Message> bobGot = got(Online.peer("bob")), carolGot = got(Online.peer("carol"));
        // Making bob and carol alice's friends puts them among the users the picker offers.
        GroupsServerTest.befriend(server, "bob", "carol");
        ActivityController<BroadcastMessageActivity> list = Robolectric.buildActivity(BroadcastMessageActivity.class).setup();
        NewBroadcastActivity broadcast = newBroadcast(list);
        broadcast.findViewById(ViewIds.chat_normal_sendbtn).performClick();
        assertEquals(broadcast.getString(StringIds.can_not_send_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) broadcast.findViewById(ViewIds.chat_content)).setText("hello both");
        broadcast.findViewById(ViewIds.chat_normal_sendbtn).performClick();

        for (BlockingQueue<Message> got : List.of(bobGot, carolGot)) {
            // Each peer gets up to 60 seconds; a timeout returns null, and the test then fails on
            // getBody.
            Message m = got.poll(60, TimeUnit.SECONDS);
            assertEquals("hello both", m.getBody());
            assertEquals("alice@" + server.domain, m.getFrom().asBareJid().toString());
        }
        // The list screen goes through pause and resume before its contents are checked for the
        // new broadcast.
        list.pause().resume();
        TwoAccounts.waitFor(() -> TwoAccounts.shows(list.get().getWindow().getDecorView(), "hello both"));

        // a voice broadcast, the permission held: the voice control opens the voice panel, a press held on it
        // records, and the release where it went down sends the recording to both
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        NewBroadcastActivity voiceCast = newBroadcast(list);
        View voice = voiceCast.findViewById(ViewIds.chat_voice_btn);
        // This is the centre of the voice control once onScreen has it laid out in the window.
        float[] at = SendVoiceTest.centre(StandInSession.onScreen(voiceCast, voice));
        // A tap made of down and up at the same point switches the input to the voice panel.
        SendVoiceTest.touch(voiceCast, at, MotionEvent.ACTION_DOWN);
        SendVoiceTest.touch(voiceCast, at, MotionEvent.ACTION_UP);
        StandInSession.onScreen(voiceCast, voiceCast.findViewById(ViewIds.ll_voice));
        View popup = voiceCast.findViewById(ViewIds.rcChat_popup);
        at = SendVoiceTest.centre(StandInSession.onScreen(voiceCast, voice));
        // A press held on the same spot starts recording and shows the popup.
        SendVoiceTest.startRecording(voiceCast, at, popup);
        StandInSession.onScreen(voiceCast, popup);
        // The 300 KiB of random bytes come from seed 5, so they are the same on every run; they
        // replace the recording's file content.
        byte[] recorded = new byte[300 * 1024];
        new java.util.Random(5).nextBytes(recorded);
        Files.write(Paths.get(FileUtil.getTempUserAudioPath() + voiceCast.recordPresenter.getAudioFileName()), recorded);
        // The real sleep lets background threads run, and idleFor advances the main looper's
        // clock, so the recording has some length before the release.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        SendVoiceTest.touch(voiceCast, at, MotionEvent.ACTION_UP);
        String length = null;
        for (BlockingQueue<Message> got : List.of(bobGot, carolGot)) {
            TwoAccounts.waitFor(() -> !got.isEmpty());
            JSONObject body = JSON.parseObject(got.poll().getBody());
            // The JSON body's key names the uploaded file; what each peer downloads must equal the
            // bytes written.
            assertArrayEquals(recorded, TwoAccounts.download(server, body.getString("key")));
            // Keeps the audio length formatted the way the list shows it; it is taken from each
            // peer's message, and the last one is used below.
            length = DateUtils.getAudioDur(body.getIntValue("audioLength"));
        }
        // The lambda needs an effectively final copy of the formatted length.
        String shown = length;
        list.pause().resume();
        TwoAccounts.waitFor(() -> TwoAccounts.shows(list.get().getWindow().getDecorView(), shown));
    }

    /** A new broadcast from the list, to bob and carol. */
    private static NewBroadcastActivity newBroadcast(ActivityController<BroadcastMessageActivity> list) {
        list.get().findViewById(ViewIds.btn_new_broadcast).performClick();
        // The picker is built from the intent the new-broadcast button recorded.
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ListView contacts = picker.findViewById(ViewIds.contacts_list);
        // Only User items named bob or carol are clicked; any other adapter entries are passed
        // over.
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            Object item = contacts.getAdapter().getItem(i);
            if (item instanceof User && List.of("bob", "carol").contains(((User) item).getName())) {
                // Each click gets a freshly made view for position i, so the list need not be laid
                // out.
                contacts.performItemClick(contacts.getAdapter().getView(i, null, contacts), i, i);
            }
        }
        picker.findViewById(ViewIds.confirm_btn).performClick();
        // These activities are built separately and do not pass results to each other, so the
        // picker's result intent is handed to the list by hand; the list then starts the
        // new-broadcast screen read below.
        list.get().onActivityResult(6, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return Robolectric.buildActivity(NewBroadcastActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
    }

    /** The texts a plain client gets. */
    private static BlockingQueue<Message> got(XMPPTCPConnection peer) {
        BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        peer.addAsyncStanzaListener(s -> {
            // Stanzas without a body are dropped, so each queue holds only content messages.
            if (((Message) s).getBody() != null) got.add((Message) s);
        }, StanzaTypeFilter.MESSAGE);
        return got;
    }
}
