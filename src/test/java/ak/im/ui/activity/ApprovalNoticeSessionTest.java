package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import ak.im.sdk.manager.WorkflowManager;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;
import server.Workflows;

/**
 * alice applies for leave with bob as approver: bob, in the app, finds the notice in his approval notice session (its row
 * worded by the applicant and the workflow), opens it and agrees; alice is told it was agreed, and bob's details screen
 * closes and his notice list drops the notice.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalNoticeSessionTest {
    @Test
    public void approverAgreesFromTheNotice() throws Exception {
        // the server started with the README's arguments: user names ualice, ubob; signed in as "bob"
        StandInServer server = StandInServer.command("--account", "alice:secret", "--account", "bob:bobpw", "--workflow", "leave:Leave",
                "--discovery-port", "0", "--app-port", "0", "--xmpp-port", "0").start();
        Activity main = StandInSignInTest.signIn(server, "bob", "bobpw");
        // Sign-in's sync loads workflow definitions asynchronously, so the test waits until
        // "leave" is known before alice applies.
        TwoAccounts.waitFor(() -> WorkflowManager.Companion.getInstance().getBaseWorkflowById("leave") != null);

        // alice, signed in elsewhere with her own access token, applies as the form does.
        XMPPTCPConnection alice = server.client("ualice", "secret");
        // The collector starts queuing messages from this point on, which is why it exists before
        // the application and the approval happen.
        StanzaCollector toAlice = alice.createStanzaCollector(StanzaTypeFilter.MESSAGE);
        // Stores alice's access token on her server account, so the X-Access-Token header sent
        // below matches it.
        server.account("ualice").data.put(Workflows.TOKEN, "alice-token");
        // The form data is URL-encoded JSON with the reason and ubob as the only approver.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.appServerPort + "/app/workflowcreate?workflowdefineid=leave&data="
                + URLEncoder.encode("{\"reason\":\"A day off\",\"approvers\":[\"ubob\"]}", StandardCharsets.UTF_8)).openConnection();
        c.setSSLSocketFactory(StandInServer.clientTls().getSocketFactory());
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Access-Token", "alice-token");
        // Reading the input stream sends the POST; a return_code of 0 means the server accepted
        // the application.
        assertEquals(0, JSON.parseObject(new String(c.getInputStream().readAllBytes())).getIntValue("return_code"));

        TwoAccounts.waitFor(() -> RecentChatListTest.row(main, "approval_notice") != null);
        // The row's last-message text is the localized hint, filled with the applicant's user name
        // and the workflow's display name from "leave:Leave".
        assertEquals(LocalizedStringUtil.getString(main, StringIds.approval_notification_hint, "ualice", "Leave"),
                ((TextView) RecentChatListTest.row(main, "approval_notice").findViewById(ViewIds.last_msg_txt)).getText().toString());
        ApprovalNotificationActivity notices = RecentChatListTest.tap(main, "approval_notice", ApprovalNotificationActivity.class);
        RecyclerView list = notices.findViewById(ViewIds.mRVApprovalNotification);
        // The adapter is set and filled asynchronously; the test waits for exactly one notice.
        TwoAccounts.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The list is measured and laid out by hand at 480 by 800, so getChildAt(0) has a view to
        // click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // The click only records an intent; the details activity is built from that intent.
        ApprovalDetailsActivity details = Robolectric.buildActivity(ApprovalDetailsActivity.class, shadowOf(notices).getNextStartedActivity()).setup().get();
        // layoutApproval becomes visible only once the details have loaded, and the Agree button
        // is tapped after that.
        TwoAccounts.waitFor(() -> details.findViewById(ViewIds.layoutApproval).getVisibility() == View.VISIBLE);
        details.findViewById(ViewIds.btnAgree).performClick();
        // Agree on the details screen opens an opinion screen, and that screen's own Agree
        // completes the approval.
        ApprovalOpinionActivity opinion = Robolectric.buildActivity(ApprovalOpinionActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        opinion.findViewById(ViewIds.btnAgree).performClick();

        Message[] told = {null};
        // A lambda cannot assign a local variable, so the one-element array carries the first
        // message polled.
        TwoAccounts.waitFor(() -> (told[0] = toAlice.pollResult()) != null);
        // The result comes from the workflow notification address on the server's domain, not from
        // bob.
        assertEquals("notification_workflow@notification." + server.domain, String.valueOf(told[0].getFrom()));
        assertEquals("accepted", JSON.parseObject(told[0].getBody()).getString("status"));
        // the details screen closes, and the notice with its Agree/Reject leaves the list
        TwoAccounts.waitFor(() -> details.isFinishing() && list.getAdapter().getItemCount() == 0);
        alice.disconnect();
    }
}
