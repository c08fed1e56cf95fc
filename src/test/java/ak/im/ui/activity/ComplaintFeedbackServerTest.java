package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import ak.im.FeedBackActivity;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.NotificationManger;
import ak.im.utils.FileUtil;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;
import server.Complaints;
import server.SignIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ComplaintFeedbackServerTest {

    /** A complaint about a user (not sent without a picture) and a feedback to the ops centre reach the stand-in. */
    @Test
    public void complaintAndFeedbackReachTheServers() throws Exception {
        StandInServer server = StandInSession.signedIn("alice:Secret123", "bob:Secret456");
        complain(server);
        // The first complaint the server received must carry the target, the typed text and the
        // attached file's name.
        Map<String, String> received = Complaints.received(server).get(0);
        assertEquals("bob", received.get("target_id"));
        assertEquals("Sends adverts all day", received.get("content"));
        assertEquals("evidence.jpg", received.get("FileData.filename"));

        // A log file is written into the global log path before the feedback form is built, so
        // that path holds a file when the feedback is submitted.
        Files.write(new File(FileUtil.getGlobalLogPath(), "feedback.log").toPath(), "a log line\n".getBytes());
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        TextView content = feedback.findViewById(ViewIds.contentInput);
        // The ops centre is the stand-in: typed as osscenter:HOST, which the feedback form takes as the chooser does.
        content.setText("osscenter:" + StandInServer.HOST + ":" + server.appServerPort);
        feedback.findViewById(ViewIds.btn).performClick();
        assertEquals(LocalizedStringUtil.getString(feedback, StringIds.set_test_oss_center_success), ShadowToast.getTextOfLatestToast());
        // Just over a second separates the two clicks on the same button.
        Thread.sleep(1100);
        content.setText("Voice calls drop after a minute");
        feedback.findViewById(ViewIds.btn).performClick();
        // After a successful submit the form finishes itself; the wait allows up to 20 s.
        StandInSession.idleUntil(feedback::isFinishing, 20000);
        assertEquals(LocalizedStringUtil.getString(feedback, StringIds.submit_success), ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = Complaints.feedbacks(server).get(0);
        assertEquals("alice", sent.get("username"));
        assertEquals("Voice calls drop after a minute", sent.get("description"));
        server.stop();
    }

    /** alice complains about bob from the complaint form (a picture picked, a text typed); the form ends on its success page. */
    static void complain(StandInServer server) throws Exception {
        // The extras give the reason's name and type and the full address of the user complained
        // about, on the server's domain.
        Intent complain = new Intent().putExtra("name", "Spam").putExtra("type", "1").putExtra("target", "user").putExtra("id", "bob@" + server.domain);
        ComplainSubmitActivity screen = Robolectric.buildActivity(ComplainSubmitActivity.class, complain).setup().get();
        ((CheckBox) screen.findViewById(ViewIds.check_privacy)).setChecked(true);
        // With privacy ticked but no picture and no text yet, the submit button is still disabled.
        assertFalse(screen.findViewById(ViewIds.sureBtn).isEnabled());
        File picture = new File(FileUtil.getGlobalCachePath(), "evidence.jpg");
        // A few bytes are written to the cache path under the name the server is later expected to
        // report.
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        // onActivityResult is private, so it is called by reflection. It gets request code 17,
        // RESULT_OK and the picked path list under "imageUrl", as if the picture chooser had
        // returned.
        java.lang.reflect.Method result = ComplainSubmitActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(screen, 17, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imageUrl", picked));
        ((TextView) screen.findViewById(ViewIds.content)).setText("Sends adverts all day");
        // With both the picture and the text present, the button becomes enabled.
        assertTrue(screen.findViewById(ViewIds.sureBtn).isEnabled());
        screen.findViewById(ViewIds.sureBtn).performClick();
        // A one-element array lets the polling lambda store the started intent it finds.
        Intent[] next = {null};
        StandInSession.idleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 15000);
        assertEquals(SignUpSuccessActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** The complainant's notification opens the complaint's details (its text shown); a withdrawal with the SMS code cancels it. */
    @Test
    public void complaintWithdrawnFromItsDetails() throws Exception {
        StandInServer server = StandInSession.signedIn("alice:Secret123", "bob:Secret456");
        server.account("alice").data.put(SignIn.PHONE, "13800000007");
        complain(server);
        // this account's notification (its phone), not one an earlier test's account got
        ChatMessage[] told = new ChatMessage[1];
        // Notifications from earlier tests may share the list, so the first one whose first_phone
        // matches this account's phone is taken. blockingFirst waits for the first list the query
        // emits.
        StandInSession.idleUntil(() -> (told[0] = NotificationManger.Companion.getInstance().queryNotificationListWithRx(0, 10, "type_notification_fragment_complaint")
                .blockingFirst().stream().filter(m -> "13800000007".equals(m.getNotificationBean().getFirst_phone())).findFirst().orElse(null)) != null, 15000);
        Intent open = new Intent().putExtra("message.prop.id", told[0].getUniqueId());
        ComplaintDetailsActivity details = Robolectric.buildActivity(ComplaintDetailsActivity.class, open).setup().get();
        // The details load asynchronously, so the list must be non-empty before its first entry is
        // read.
        StandInSession.idleUntil(() -> !details.getDataList().isEmpty(), 15000);
        assertEquals("Sends adverts all day", details.getDataList().get(0).getDescription());
        assertEquals(View.VISIBLE, details.findViewById(ViewIds.cancel).getVisibility());

        details.findViewById(ViewIds.cancel).performClick();
        // The withdrawal dialog's root view is kept, because its send-code button, code input and
        // submit button are all reached from it.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(ViewIds.btn).performClick();
        StandInSession.idleUntil(() -> !details.getReq().isEmpty(), 15000);
        ((EditText) dialog.findViewById(ViewIds.code)).setText(SignIn.lastCode(server, "13800000007"));
        dialog.findViewById(ViewIds.submit).performClick();
        // Once the withdrawal succeeds, the cancel button is hidden; the server's stored complaint
        // then reads "canceled".
        StandInSession.idleUntil(() -> details.findViewById(ViewIds.cancel).getVisibility() == View.GONE, 15000);
        assertEquals(View.GONE, details.findViewById(ViewIds.cancel).getVisibility());
        assertEquals("canceled", Complaints.received(server).get(0).get("status"));
        server.stop();
    }
}
