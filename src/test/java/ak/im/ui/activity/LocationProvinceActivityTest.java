/*
 * Walks LocationProvinceActivity's three lists (province, city and district) and checks that the
 * chosen names come back, joined by spaces, in the "location" extra.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class LocationProvinceActivityTest {

    /** Picking a province, its city and a district returns the three as the location. */
    @Test
    public void pickedDistrictIsReturned() throws Exception {
        StartedApp.start();
        LocationProvinceActivity screen = Robolectric.buildActivity(LocationProvinceActivity.class).setup().get();
        pick(screen, ViewIds.province_list, 0);
        pick(screen, ViewIds.citis_list, 0);
        // Index 1 in the district list, after index 0 in both the province and city lists, gives
        // "Xicheng", with Beijing twice in front of it.
        pick(screen, ViewIds.area_list, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Beijing Beijing Xicheng", shadowOf(screen).getResultIntent().getStringExtra("location"));
        assertTrue(screen.isFinishing());
    }

    /**
     * performItemClick with a null view fires the list's item click handling for the given
     * position, passing the position as the id too. No real row view is needed.
     */
    private static void pick(Activity screen, int listId, int position) {
        AbsListView list = screen.findViewById(listId);
        list.performItemClick(null, position, position);
    }
}
