/*
 * Drives a group's check-in page against StandInServer through the OnStandIn helpers, seeding the
 * server before each page is opened. The first test checks in, then opens the ranking from the
 * intent the page started and finds alice alone with a run of one. It then reopens the page to
 * find the button in its done state. The second test writes a check-in dated a year back straight
 * into the server's state map, then checks the totals and the calendar's back arrow.
 */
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

import com.haibin.calendarview.CalendarView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import ak.im.module.Group;
import app.res.StringIds;
import app.res.ViewIds;
import server.StandInServer;

/** A group's check-in, signed in against the stand-in server: check in, see the ranking; a second visit finds it done. */
@RunWith(RobolectricTestRunner.class)
public class SignDetailActivityTest {

    /**
     * The name and groupName extras say whose check-in and which group the page loads; setup takes
     * the page through create, start and resume.
     */
    private static SignDetailActivity open(String group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignDetailActivity.class)
                .putExtra("name", "alice").putExtra("groupName", group);
        return Robolectric.buildActivity(SignDetailActivity.class, intent).setup().get();
    }

    @Test
    public void checkInSeeTheRankingAndFindItDoneTheNextTime() throws Exception {
        StandInServer s = OnStandIn.signIn("alice:secret", "bob:bobpw");
        Group team = OnStandIn.group(s, "team", "alice", "bob");
        // Turned on for the group before the page is built.
        team.setOpenOfSign(true);

        SignDetailActivity page = open("team");
        View checkIn = page.findViewById(ViewIds.signBtn);
        checkIn.performClick();
        // The check-in result arrives asynchronously, so the test waits for the success toast
        // instead of asserting right after the click.
        OnStandIn.waitFor(() -> page.getString(StringIds.group_sign_in_success).equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(ViewIds.rank).performClick();
        // The ranking screen is built from the exact intent the page started, so it gets whatever
        // extras the page put in.
        SignRankListActivity ranking = Robolectric.buildActivity(SignRankListActivity.class, shadowOf(page).getNextStartedActivity())
                .setup().get();
        RecyclerView rows = ranking.findViewById(ViewIds.rank_list);
        // The list loads after setup, so the test waits for an adapter holding one row before
        // reading the rows from the companion's list.
        OnStandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        assertEquals("alice", SignRankListActivity.Companion.getList().get(0).getUserMucSignInInfo().getUsername());
        // A run of 1 follows from the single check-in made today.
        assertEquals(1, SignRankListActivity.Companion.getList().get(0).getUserMucSignInInfo().getContinuousSigninCount());

        // checked in today: on the next visit the button says so and cannot be tapped
        SignDetailActivity again = open("team");
        TextView button = again.findViewById(ViewIds.signBtn);
        // contentEquals compares the string with the button's text whatever CharSequence type it
        // is.
        OnStandIn.waitFor(() -> again.getString(StringIds.group_sign_in_today).contentEquals(button.getText()));
        assertFalse(button.isEnabled());
    }

    @Test
    public void aCheckInOfLastYearIsNotThisMonthsAndTheBackArrowShowsLastMonth() throws Exception {
        StandInServer s = OnStandIn.signIn("alice:secret", "bob:bobpw");
        Group team = OnStandIn.group(s, "team", "alice", "bob");
        team.setOpenOfSign(true);
        LocalDate yearAgo = LocalDate.now().minusYears(1);
        TreeMap<LocalDate, Long> days = new TreeMap<>();
        // The key is the date one year back; the value is noon of that day in the system zone, as
        // epoch milliseconds.
        days.put(yearAgo, yearAgo.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        // state fetches or creates the server's map under grouptools.checkins, which nests group,
        // then user, then a TreeMap of dates in order.
        s.<Map<String, Map<String, TreeMap<LocalDate, Long>>>>state("grouptools.checkins", ConcurrentHashMap::new)
                .computeIfAbsent("team", k -> new ConcurrentHashMap<>()).put("alice", days);

        SignDetailActivity page = open("team");
        TextView total = page.findViewById(ViewIds.sign_cumulative);
        // The total counts the year-old check-in, giving 1, while the current run is 0.
        OnStandIn.waitFor(() -> "1".contentEquals(total.getText()));
        assertEquals("0", ((TextView) page.findViewById(ViewIds.sign_current)).getText().toString());

        CalendarView calendar = page.findViewById(ViewIds.calendarView);
        page.findViewById(ViewIds.calendar_last_month).performClick();
        // The expected month wraps: a current month of 1 must show 12 after the arrow, and any
        // other month one less, so 5 shows 4.
        assertEquals(calendar.getCurMonth() == 1 ? 12 : calendar.getCurMonth() - 1, calendar.getShownMonth());
    }
}
