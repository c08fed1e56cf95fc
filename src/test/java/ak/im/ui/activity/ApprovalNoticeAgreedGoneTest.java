/*
 * Signs the approver in on the app and has the applicant create two leave requests through the
 * server's HTTPS endpoint. The approver then agrees to one of them through the notice list,
 * details and opinion screens. When the list is closed and reopened from its session row, only the
 * undecided notice should remain, still with Agree and Reject. open waits for a given item count
 * and lays the list out so its rows can be read. apply posts one request with the applicant's
 * token.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import ak.im.sdk.manager.WorkflowManager;
import app.res.ViewIds;
import server.StandInServer;
import server.Workflows;

/**
 * alice applies twice with bob as approver: bob agrees to one notice from his notice list; reopened from the session
 * row, the list holds only the other notice, with its Agree and Reject (the server gives the decided one as deleted).
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalNoticeAgreedGoneTest {
    @Test
    public void agreedNoticeStaysOutOfTheList() throws Exception {
        StandInServer server = StandInServer.command("--account", "alice:secret", "--account", "bob:bobpw", "--workflow", "leave:Leave",
                "--discovery-port", "0", "--app-port", "0", "--xmpp-port", "0").start();
        Activity main = StandInSignInTest.signIn(server, "bob", "bobpw");
        TwoAccounts.waitFor(() -> WorkflowManager.Companion.getInstance().getBaseWorkflowById("leave") != null);
        // The applicant has no app session, so her server account gets a token directly, and apply
        // sends it.
        server.account("ualice").data.put(Workflows.TOKEN, "alice-token");
        apply(server, "A day off");
        apply(server, "Another day off");

        // Two requests were made, so the list waits for two items; its first row shows the later
        // reason, so the newest notice comes first.
        RecyclerView list = open(main, 2);
        View first = list.getChildAt(0);
        assertTrue(TwoAccounts.shows(first, "Another day off") && first.isShown() && first.getWidth() > 0 && first.getHeight() > 0);
        first.performClick();
        // The tap only records an intent; building the details activity from that intent runs the
        // screen the tap would have opened.
        ApprovalDetailsActivity details = Robolectric.buildActivity(ApprovalDetailsActivity.class,
                shadowOf((Activity) list.getContext()).getNextStartedActivity()).setup().get();
        TwoAccounts.waitFor(() -> details.findViewById(ViewIds.btnAgree).isShown() && details.findViewById(ViewIds.btnAgree).getWidth() > 0);
        details.findViewById(ViewIds.btnAgree).performClick();
        ApprovalOpinionActivity opinion = Robolectric.buildActivity(ApprovalOpinionActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        TwoAccounts.waitFor(() -> opinion.findViewById(ViewIds.btnAgree).isShown() && opinion.findViewById(ViewIds.btnAgree).getWidth() > 0);
        opinion.findViewById(ViewIds.btnAgree).performClick();
        // Agreeing finishes the details screen, and the open list drops to one item.
        TwoAccounts.waitFor(() -> details.isFinishing() && list.getAdapter().getItemCount() == 1);
        // back to the session list; a real second later (it takes no tap within a second of the last) the user opens the notices again
        ((Activity) list.getContext()).finish();
        // 1100 ms clears the one-second window with a margin, so the next tap on the session row
        // is taken.
        Thread.sleep(1100);

        // reopened from the session row: only the other notice, still to decide
        View other = open(main, 1).getChildAt(0);
        // The remaining row is the earlier request, not yet decided.
        assertTrue(TwoAccounts.shows(other, "A day off"));
        assertTrue(other.findViewById(ViewIds.btnAgree).isShown() && other.findViewById(ViewIds.btnReject).isShown());
        server.stop();
    }

    /** The notices screen, opened from its session row (checked to have a size), once its list holds that many notices. */
    private static RecyclerView open(Activity main, int count) throws Exception {
        // The session row appears only once the notices have arrived, so the test waits for it
        // before checking its size and tapping it.
        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "approval_notice") != null);
        View row = RecentChatListTest.row(main, "approval_notice");
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        row.performClick();
        RecyclerView list = StandInSignInTest.next(main, ApprovalNotificationActivity.class).findViewById(ViewIds.mRVApprovalNotification);
        TwoAccounts.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // A fixed measure and layout makes the RecyclerView bind its rows, so callers can read
        // getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** alice, signed in elsewhere with her own access token, applies for leave with bob as approver, as the form does. */
    private static void apply(StandInServer server, String reason) throws Exception {
        // The reason is joined into the JSON data as raw text, so reasons passed here contain no
        // quotes; the data is then URL-encoded into the query.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.appServerPort + "/app/workflowcreate?workflowdefineid=leave&data="
                + URLEncoder.encode("{\"reason\":\"" + reason + "\",\"approvers\":[\"ubob\"]}", StandardCharsets.UTF_8)).openConnection();
        c.setSSLSocketFactory(StandInServer.clientTls().getSocketFactory());
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Access-Token", "alice-token");
        // A return_code other than 0 fails the test at the request itself, before any screen is
        // checked.
        assertEquals(0, JSON.parseObject(new String(c.getInputStream().readAllBytes())).getIntValue("return_code"));
    }
}
