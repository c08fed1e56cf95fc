/*
 * Checks that WorkspaceAdapter gives each category one row, with its title above a nested
 * RecyclerView of that category's apps. It also checks that tapping an app cell passes the
 * AKExternalApp itself, as the view tag, to the listener set with setMClickListener. The apps
 * reach the nested adapter from the category's app list, so they must be added to the category
 * before the adapter binds.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import ak.im.module.AKExternalApp;
import ak.im.module.AKWorkspaceApplicationCategory;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ak.im.ui.activity.SignedIn;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceAdapterTest {

    /** The workspace: each category shows its title over a grid of its apps, and a tap on an app
     *  hands that app to the screen. */
    @Test
    public void appsShowUnderTheirCategoryAndTapsCarryTheApp() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AKWorkspaceApplicationCategory office = new AKWorkspaceApplicationCategory(1, "Office", 0);
        AKExternalApp mail = new AKExternalApp("a1", 1, "Mail", "https://mail." + SignedIn.DOMAIN, null, "android", null, 0);
        // The app is added to the list getApps returns before the adapter is built, so the nested
        // grid sees it when the row binds.
        office.getApps().add(mail);
        WorkspaceAdapter adapter = new WorkspaceAdapter(activity, new ArrayList<>(Arrays.asList(office)));
        List<Object> taps = new ArrayList<>();
        adapter.setMClickListener(v -> taps.add(v.getTag()));
        RecyclerView list = laidOut(activity, adapter);

        assertEquals("Office", text(list.getChildAt(0), ViewIds.tv_title));
        // The apps grid sits inside the category row under the mRVApprovalNotification id.
        RecyclerView apps = list.getChildAt(0).findViewById(ViewIds.mRVApprovalNotification);
        // The nested list gets its own exact measure and layout so its app cells exist before they
        // are read.
        apps.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 400, 400);
        assertEquals("Mail", text(apps.getChildAt(0), ViewIds.tv_name));
        apps.getChildAt(0).performClick();
        // The tag must equal the same AKExternalApp instance the test created, not its position.
        assertEquals(mail, taps.get(0));
    }

    private static RecyclerView laidOut(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1600);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
