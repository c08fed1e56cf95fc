/*
 * Tests the approval form that is built from a workflow definition the app loads from a
 * StandInServer. form() puts LEAVE into the server's workflow state, has WorkflowManager load it
 * and opens WorkflowApplyActivity for the "leave" purpose. submit fills the rows, hands bob back
 * as the picker's result, sends the form and returns the intent of the details screen. The full
 * test accepts the approval as bob over HTTPS and checks that the creator's details screen shows
 * it complete. WorkspaceApplyTest reuses LEAVE and submit.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.WorkflowManager;
import app.res.StringIds;
import app.res.ViewIds;
import server.SignIn;
import server.StandInServer;
import server.Workflows;

/** An approval made from a workflow on the creator's screen, approved by the approver, its outcome seen by the creator. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowApplyActivityTest {

    /** The server's "leave" workflow: a reason and the approvers. */
    static final Map<String, Object> LEAVE = Map.of("id", "leave", "name", "Leave", "fields", List.of(
            Map.of("id", "reason", "name", "Reason", "type", "input", "required", true),
            Map.of("id", "approvers", "name", "Approvers", "type", "user", "required", true, "multiple", true)));

    /** The server's "leave" workflow, loaded by the app; the form opened on it. */
    private static WorkflowApplyActivity form() throws Exception {
        StandInServer s = OnStandIn.signIn("alice:secret", "bob:bobpw");
        // The server's workflow list is fetched, or created if there is none, and LEAVE is added
        // only when the list is empty, so calling form() again does not add it twice.
        List<Object> definitions = s.state(SignIn.WORKFLOWS, java.util.concurrent.CopyOnWriteArrayList::new);
        if (definitions.isEmpty()) definitions.add(LEAVE);
        WorkflowManager.Companion.getInstance().loadWorkflowData(RuntimeEnvironment.getApplication(), true);
        // The form is opened only after the manager can find the definition named by the "purpose"
        // extra.
        OnStandIn.waitFor(() -> WorkflowManager.Companion.getInstance().getBaseWorkflowById("leave") != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkflowApplyActivity.class).putExtra("purpose", "leave");
        return Robolectric.buildActivity(WorkflowApplyActivity.class, intent).setup().get();
    }

    /**
     * Rows are the children of the ll layout in field order: 0 is the reason input, 1 the
     * approvers, and 2 the row whose tv submits.
     */
    private static ViewGroup row(WorkflowApplyActivity form, int i) {
        return (ViewGroup) ((LinearLayout) form.findViewById(ViewIds.ll)).getChildAt(i);
    }

    /** The "leave" form filled (a reason, bob picked as approver) and sent; the details screen it opens once the server took it. */
    static Intent submit(WorkflowApplyActivity form, String domain) throws Exception {
        ((EditText) row(form, 0).findViewById(ViewIds.tv_2)).setText("A day off");
        User bob = new User();
        bob.setName("bob");
        bob.setNickName("bob");
        bob.setJID("bob@" + domain);
        // bob is put in memory, so the JID the picker hands back names a user the app already
        // holds.
        UserManager.getInstance().addOneStrangerIntoRam(bob);
        RecyclerView approvers = row(form, 1).findViewById(ViewIds.rv);
        // The approver list is laid out so that its rows exist. The iv in its last row is then
        // clicked to open the picker.
        approvers.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        approvers.layout(0, 0, 400, 400);
        // Earlier started intents are cleared, so the intents read next come only from the clicks
        // that follow.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        approvers.getChildAt(approvers.getChildCount() - 1).findViewById(ViewIds.iv).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>(List.of("bob@" + domain));
        // The picker never runs, so its result is fed back by hand: RESULT_OK with bob's JID under
        // "aim_user_list".
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("aim_user_list", picked));
        row(form, 2).findViewById(ViewIds.tv).performClick();
        // The details intent is taken only after the submit_success toast shows.
        OnStandIn.waitFor(() -> form.getString(StringIds.submit_success).equals(ShadowToast.getTextOfLatestToast()));
        return shadowOf(form).getNextStartedActivity();
    }

    @Test
    public void createApproveAndSeeTheOutcome() throws Exception {
        StandInServer s = OnStandIn.signIn("alice:secret", "bob:bobpw");
        Intent details = submit(form(), s.domain);
        // The approval's id from the details intent goes into the accept request's workflowid
        // parameter.
        String id = details.getStringExtra("workflowidBundleKey");

        // The approver, signed in elsewhere with its own access token, accepts it.
        s.account("bob").data.put(Workflows.TOKEN, "bob-token");
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + s.appServerPort
                + "/app/workflowoperatorprocessnormalsequence?workflowid=" + id + "&operate=accept").openConnection();
        // The connection takes its socket factory from StandInServer.clientTls to set up TLS with
        // the server on 127.0.0.1.
        c.setSSLSocketFactory(StandInServer.clientTls().getSocketFactory());
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Access-Token", "bob-token");
        // The whole response body is read and must be exactly return_code 0 with description "ok".
        assertEquals("{\"return_code\":0,\"description\":\"ok\"}", new String(c.getInputStream().readAllBytes()));

        // The details screen is built from the same intent after the accept. It must come to show
        // details_approval_to_complete.
        ApprovalDetailsActivity seen = Robolectric.buildActivity(ApprovalDetailsActivity.class, details).setup().get();
        TextView status = seen.findViewById(ViewIds.mTVApprovalStatus);
        OnStandIn.waitFor(() -> seen.getString(StringIds.details_approval_to_complete).contentEquals(status.getText()));
    }

    /** An approval with no approver is named on the form and not sent. */
    @Test
    public void anApprovalWithoutApproverIsRefused() throws Exception {
        WorkflowApplyActivity form = form();
        ((EditText) row(form, 0).findViewById(ViewIds.tv_2)).setText("A day off");
        // The reason is filled but no approver is picked before submit is clicked.
        row(form, 2).findViewById(ViewIds.tv).performClick();
        TextView hint = row(form, 1).findViewById(ViewIds.tv_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // please_add_xx is filled with the field's name from LEAVE, "Approvers", and shown under
        // the approver row. No activity is started.
        assertEquals(form.getString(StringIds.please_add_xx, "Approvers"), hint.getText().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
