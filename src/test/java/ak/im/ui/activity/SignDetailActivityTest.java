package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ak.im.module.Group;
import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

/** A group's check-in, signed in against the stand-in server: check in, see the ranking; a second visit finds it done. */
@RunWith(RobolectricTestRunner.class)
public class SignDetailActivityTest {

    private static SignDetailActivity open(String group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignDetailActivity.class)
                .putExtra("name", "alice").putExtra("groupName", group);
        return Robolectric.buildActivity(SignDetailActivity.class, intent).setup().get();
    }

    @Test
    public void checkInSeeTheRankingAndFindItDoneTheNextTime() throws Exception {
        StandInServer s = OnStandIn.signIn("alice:secret", "bob:bobpw");
        Group team = OnStandIn.group(s, "team", "alice", "bob");
        team.setOpenOfSign(true);

        SignDetailActivity page = open("team");
        View checkIn = page.findViewById(ViewIds.signBtn);
        checkIn.performClick();
        OnStandIn.waitFor(() -> page.getString(StringIds.group_sign_in_success).equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(ViewIds.rank).performClick();
        SignRankListActivity ranking = Robolectric.buildActivity(SignRankListActivity.class, shadowOf(page).getNextStartedActivity())
                .setup().get();
        RecyclerView rows = ranking.findViewById(ViewIds.rank_list);
        OnStandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        assertEquals("alice", SignRankListActivity.Companion.getList().get(0).getUserMucSignInInfo().getUsername());
        assertEquals(1, SignRankListActivity.Companion.getList().get(0).getUserMucSignInInfo().getContinuousSigninCount());

        // checked in today: on the next visit the button says so and cannot be tapped
        SignDetailActivity again = open("team");
        TextView button = again.findViewById(ViewIds.signBtn);
        OnStandIn.waitFor(() -> again.getString(StringIds.group_sign_in_today).contentEquals(button.getText()));
        assertFalse(button.isEnabled());
    }
}
