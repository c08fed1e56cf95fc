/*
 * Feeds the approval list a non-empty, then empty, then non-empty list through three direct
 * initAdapter calls on the fragment of a "my_approval" screen. It then checks that the list view
 * is visible and the empty hint is gone. The single approval item is parsed from JSON with Gson,
 * so the bean is filled the way a server reply would fill it.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ak.im.module.ApprovalListBean;
import ak.im.ui.activity.ApprovalMangerActivity;
import ak.im.ui.activity.SignedIn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ApprovalListFragmentTest {

    /** The list emptied by one load shows again when a later load brings approvals. */
    @Test
    public void approvalsShowAgainAfterAnEmptyLoad() throws Exception {
        SignedIn.start();
        ApprovalMangerActivity screen = Robolectric.buildActivity(ApprovalMangerActivity.class,
                new Intent().putExtra("EXTRA_APPROVAL_TYPE", "my_approval")).setup().get();
        // Running queued main-thread work attaches the fragment before getFragments().get(0) reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ApprovalListFragment fragment = (ApprovalListFragment) screen.getSupportFragmentManager().getFragments().get(0);
        ApprovalListBean.WorkflowlistBean<?> leave = new Gson().fromJson("{\"workflowid\":\"w1\",\"workflowdefineid\":\"leave\","
                + "\"author\":\"bob\",\"status\":\"processing\",\"updatetime\":\"1700000000000\",\"data\":{}}", ApprovalListBean.WorkflowlistBean.class);

        // Each call gets its own ArrayList wrapped around the elements, because List.of gives an
        // immutable list.
        fragment.initAdapter(new ArrayList<>(List.of(leave)));
        fragment.initAdapter(new ArrayList<>());
        fragment.initAdapter(new ArrayList<>(List.of(leave)));

        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.rv_approval_list).getVisibility());
        // The empty load in between is what would show the hint, so it must be hidden again after
        // the last load.
        assertEquals(View.GONE, screen.findViewById(ViewIds.empty_hint_tv).getVisibility());
    }
}
