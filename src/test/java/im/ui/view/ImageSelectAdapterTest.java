/*
 * Builds an ImageSelectAdapter over two file names in one folder and lays out a three-column
 * GridView at a fixed size so the cells are created. It then checks each cell's type badge.
 * Clicking the second image must add its full path to the adapter's selection and swap that cell's
 * checkbox drawable. SignedIn.start() runs first, before any view or adapter is made.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import ak.im.ui.activity.SignedIn;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectAdapterTest {

    /** Picking images from a folder: each image is a cell, a GIF carries its badge, and tapping an
     *  image selects it and checks its box. */
    @Test
    public void tappingAnImageSelectsIt() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The folder and a name are joined with a slash to give the selected path, so
        // "/sdcard/DCIM" and "b.gif" become "/sdcard/DCIM/b.gif".
        ImageSelectAdapter adapter = new ImageSelectAdapter(activity.getApplicationContext(),
                Arrays.asList("a.png", "b.gif"), LayoutRes2.grid_item, "/sdcard/DCIM", false, 9);
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        // GridView creates its cells only during a layout pass; without measure and layout,
        // getChildCount would be 0 and every lookup below would fail.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 800);

        assertEquals(2, grid.getChildCount());
        // Of the two names, only the ".gif" one shows the iv_img_type badge; the ".png" cell has
        // it GONE.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(ViewIds.iv_img_type).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(ViewIds.iv_img_type).getVisibility());
        // The click goes to the image view inside the cell, not to the cell itself.
        grid.getChildAt(1).findViewById(ViewIds.id_item_image).performClick();

        assertEquals(Collections.singletonList("/sdcard/DCIM/b.gif"), adapter.getSelectedImagePathList());
        ImageView box = grid.getChildAt(1).findViewById(ViewIds.id_item_select);
        // The shadow reports the resource id the drawable was loaded from, so the checkbox state
        // is compared by resource id rather than by pixels.
        assertEquals(DrawableRes2.content_checkbox_focused, shadowOf(box.getDrawable()).getCreatedFromResId());
    }
}
