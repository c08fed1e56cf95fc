/*
 * Opens EmoticonManagerActivity with one emoticon in EmoticonManager's current map, then turns
 * edit mode on, off and on again. After each switch it rebinds a row through the adapter's
 * getView, passing the previous row back as convertView. This shows that a check set in one bind
 * does not carry into the next: outside edit mode the box is hidden and cleared, and it comes back
 * unchecked.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.im.module.Emoticon;
import ak.im.sdk.manager.EmoticonManager;
import ak.im.ui.activity.EmoticonManagerActivity;
import ak.im.ui.activity.SignedIn;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class EmoticonListAdapterTest {

    /** Managing emoticons: a row checked in edit mode is shown unchecked once edit mode is left,
     *  and the next edit mode starts with nothing checked. */
    @Test
    public void leavingEditModeClearsTheChecks() throws Exception {
        SignedIn.start();
        Emoticon emoticon = new Emoticon();
        emoticon.setId("e1");
        emoticon.setUrl("http://emoticons/e1.png");
        // The emoticon is put into the manager before the activity is built, so the adapter has it
        // when the screen is set up.
        EmoticonManager.Companion.getInstance().getCurrentEmoticon().put("e1", emoticon);
        EmoticonManagerActivity activity = Robolectric.buildActivity(EmoticonManagerActivity.class).setup().get();
        EmoticonListAdapter adapter = activity.getAdapter();
        GridView grid = activity.findViewById(ViewIds.list);

        activity.toggleEditMode();
        View row = adapter.getView(0, null, grid);
        // Clicking through the GridView runs its item click handling, which is what ticks the box
        // while in edit mode.
        grid.performItemClick(row, 0, 0);
        assertTrue(check(row).isChecked());

        activity.toggleEditMode();
        // The recycled row is passed back in, so whatever the checkbox shows comes from rebinding,
        // not from a fresh inflation.
        row = adapter.getView(1, row, grid);
        assertEquals(View.GONE, check(row).getVisibility());
        assertFalse(check(row).isChecked());

        activity.toggleEditMode();
        row = adapter.getView(0, row, grid);
        assertEquals(View.VISIBLE, check(row).getVisibility());
        assertFalse(check(row).isChecked());
    }

    private static CheckBox check(View row) {
        return row.findViewById(ViewIds.check);
    }
}
