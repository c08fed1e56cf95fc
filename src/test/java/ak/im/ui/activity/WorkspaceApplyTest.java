/*
 * Applies for a workflow approval from the Workspace tab. LEAVE is put on a StandInServer before
 * sign-in, MainActivity is built and its app tab clicked. The test then waits until a view with
 * the text "Leave" shows and WorkflowManager holds "leave". Clicking the ancestor tagged with an
 * AKExternalApp starts WorkflowApplyActivity, and that form is sent through
 * WorkflowApplyActivityTest.submit.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ak.im.module.AKExternalApp;
import ak.im.sdk.manager.WorkflowManager;
import app.res.ViewIds;
import server.SignIn;
import server.StandInServer;

/** The server's workflow is an app of the Workspace tab; tapped, it opens its form, and the approval is applied for. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceApplyTest {
    @Test
    public void applyFromTheWorkspace() throws Exception {
        StandInServer s = StandInServer.start(StandInSession.DOMAIN, "alice:secret", "bob:bobpw");
        // The definition is in the server's state before the app signs in.
        s.<List<Object>>state(SignIn.WORKFLOWS, java.util.concurrent.CopyOnWriteArrayList::new).add(WorkflowApplyActivityTest.LEAVE);
        StandInSignInTest.signIn(s, "alice", "secret");
        // The launcher hands over to the main screen, which Robolectric does not start by itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(ViewIds.tab_app_layout).performClick();
        // A one-element array lets the lambda hand out the found view, because a lambda can only
        // capture effectively final locals.
        View[] leave = {null};
        OnStandIn.waitFor(() -> (leave[0] = StandInSession.find(main.getWindow().getDecorView(), "Leave")) != null
                && WorkflowManager.Companion.getInstance().getBaseWorkflowById("leave") != null);
        // Climbs from the text view to its nearest ancestor whose tag is an AKExternalApp, and
        // that ancestor is the view clicked. With no such ancestor the climb reaches a null parent
        // and throws.
        View app = leave[0];
        while (!(app.getTag() instanceof AKExternalApp)) app = (View) app.getParent();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        app.performClick();
        Intent apply = shadowOf(main).getNextStartedActivity();
        WorkflowApplyActivity form = Robolectric.buildActivity(WorkflowApplyActivity.class, apply).setup().get();
        assertNotNull(WorkflowApplyActivityTest.submit(form, s.domain).getStringExtra("workflowidBundleKey"));
    }
}
