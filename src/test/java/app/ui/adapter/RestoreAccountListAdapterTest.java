/*
 * Checks that RestoreAccountListAdapter shows a saved AccountInfo's phone and server id in the
 * account and server views. It also checks that a row tap is reported with the row position as the
 * view tag. The account list goes to the constructor and the listener is set before laidOut binds
 * rows. The assertions read the first row.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import ak.im.module.AccountInfo;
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
public class RestoreAccountListAdapterTest {

    /** Restoring an account: each saved account shows its phone and server, and a tap hands its
     *  position to the screen. */
    @Test
    public void accountsShowPhoneAndServerAndTapsCarryThePosition() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountInfo account = new AccountInfo();
        account.setPhone("13800000000");
        account.setServerId("acme");
        // The list is wrapped in a new ArrayList, so the adapter gets a growable list rather than
        // the fixed-size one Arrays.asList returns.
        RestoreAccountListAdapter adapter = new RestoreAccountListAdapter(activity, new ArrayList<>(Arrays.asList(account)));
        List<Object> taps = new ArrayList<>();
        adapter.setListener(v -> taps.add(v.getTag()));
        RecyclerView list = laidOut(activity, adapter);

        assertEquals("13800000000", text(list.getChildAt(0), ViewIds.account));
        assertEquals("acme", text(list.getChildAt(0), ViewIds.server));
        list.getChildAt(0).performClick();
        // The tag is compared as an object, so for the first row it must be the Integer 0.
        assertEquals(0, taps.get(0));
    }

    /**
     * An exact 400 by 1600 measure and a layout pass make the unattached list bind its rows, so
     * getChildAt finds them.
     */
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
