package ak.im.ui.activity;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import ak.im.sdk.manager.WorkflowManager;
import app.res.ViewIds;
import server.StandInServer;

/** An approval notice reaches alice: its session in the recent-chat list opens the approval notice list. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalNoticeSessionTest {
    @Test
    public void approvalNoticeSessionOpensItsList() throws Exception {
        StandInServer server = StandInServer.start(StandInSession.DOMAIN, "alice:alice-pw");
        Activity main = StandInSignInTest.signIn(server, "alice", "alice-pw");
        TwoAccounts.waitFor(() -> WorkflowManager.Companion.getInstance().getLoadSuccess());

        // The stand-in has no workflow notifier: the notice is sent to alice as it would come from it.
        String from = "notification_workflow@notification." + server.domain;
        StringBuilder xml = new StringBuilder("<message type='chat' id='" + UUID.randomUUID() + "' from='" + from + "' to='alice@" + server.domain
                + "'><body>{\"workflowid\":\"w1\",\"workflowdefineid\":\"leave\",\"author\":\"alice\",\"status\":\"processing\"}</body>"
                + "<properties xmlns='http://www.jivesoftware.com/xmlns/xmpp/properties'>");
        for (String[] p : new String[][]{{"type", "message.prop.type.chat"}, {"chattype", "approval_notice"}, {"im.msgtype", "text"},
                {"with", from}, {"id", UUID.randomUUID().toString().replace("-", "")}, {"timestamp", String.valueOf(System.currentTimeMillis())}}) {
            xml.append("<property><name>message.prop.").append(p[0]).append("</name><value type='string'>").append(p[1]).append("</value></property>");
        }
        server.send("alice", xml + "</properties></message>");

        ApprovalNotificationActivity notices = RecentChatListTest.tap(main, "approval_notice", ApprovalNotificationActivity.class);
        RecyclerView list = notices.findViewById(ViewIds.mRVApprovalNotification);
        TwoAccounts.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }
}
