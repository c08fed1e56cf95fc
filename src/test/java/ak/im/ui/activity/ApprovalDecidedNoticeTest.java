package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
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
 * bob applies for leave with alice as approver and alice agrees: the notice of her decision in bob's approval
 * notice session shows its state, without the Agree and Reject its layout hides once an approval is decided.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalDecidedNoticeTest {
    @Test
    public void decidedNoticeShowsNoButtons() throws Exception {
        StandInServer server = StandInServer.command("--account", "alice:secret", "--account", "bob:bobpw", "--workflow", "leave:Leave",
                "--discovery-port", "0", "--app-port", "0", "--xmpp-port", "0").start();
        Activity main = StandInSignInTest.signIn(server, "bob", "bobpw");
        // Waits until the app has loaded the leave workflow definition before any request that
        // uses it is made.
        TwoAccounts.waitFor(() -> WorkflowManager.Companion.getInstance().getBaseWorkflowById("leave") != null);

        // bob's request as his app's form sends it (with the app's token); alice, signed in elsewhere, agrees.
        String id = post(server, "workflowcreate?workflowdefineid=leave&data=" + URLEncoder.encode("{\"reason\":\"A day off\",\"approvers\":[\"ualice\"]}",
                StandardCharsets.UTF_8), (String) server.account("ubob").data.get(Workflows.TOKEN)).getString("id");
        // The approver has no app session here, so a token is put into her server account's data
        // directly and then used for the accept call.
        server.account("ualice").data.put(Workflows.TOKEN, "alice-token");
        post(server, "workflowoperatorprocess?operate=accept&workflowid=" + id, "alice-token");

        ApprovalNotificationActivity notices = RecentChatListTest.tap(main, "approval_notice", ApprovalNotificationActivity.class);
        RecyclerView list = notices.findViewById(ViewIds.mRVApprovalNotification);
        // Only the one decided request exists, so the adapter is awaited until it holds exactly
        // one item.
        TwoAccounts.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Measuring and laying out at a fixed size makes the RecyclerView create its child views,
        // so getChildAt(0) has a row to inspect.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View notice = list.getChildAt(0);
        // isShown is true only if the view and all its ancestors are visible, so these asserts
        // reflect what the layout really displays.
        assertTrue(notice.findViewById(ViewIds.tvStatus).isShown());
        assertFalse(notice.findViewById(ViewIds.btnAgree).isShown());
        assertFalse(notice.findViewById(ViewIds.btnReject).isShown());
        server.stop();
    }

    private static JSONObject post(StandInServer server, String call, String token) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.appServerPort + "/app/" + call).openConnection();
        c.setSSLSocketFactory(StandInServer.clientTls().getSocketFactory());
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Access-Token", token);
        JSONObject answer = JSON.parseObject(new String(c.getInputStream().readAllBytes()));
        // The parsed answer is the failure message, so a nonzero return_code shows the server's
        // whole reply.
        assertEquals(answer.toString(), 0, answer.getIntValue("return_code"));
        return answer;
    }
}
