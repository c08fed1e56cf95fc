/*
 * Builds the album popup from two ImageFolder entries and the popup list layout, shows it as a
 * drop-down below the activity's decor view, and inspects its list. A row is taken straight from
 * the list's adapter rather than from laid-out children. performItemClick on that row drives the
 * popup's item listener, which reports the chosen folder through setOnImageDirSelected.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ak.im.module.ImageFolder;
import app.res.LayoutRes2;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ImageDirPopupTest {

    /** The picture picker's album list as the picker builds it: a row per album with its name and
     *  count; tapping a row hands that album to the picker. */
    @Test
    public void rowsShowAlbumsAndATapSelectsOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ImageFolder> folders = new ArrayList<>();
        for (String name : new String[]{"Camera", "Screenshots"}) {
            ImageFolder folder = new ImageFolder();
            folder.setName(name);
            folder.setDir("/sdcard/" + name);
            // Every folder gets count 3, which the row shows as "3 counts".
            folder.setCount(3);
            folders.add(folder);
        }
        // Width MATCH_PARENT and height 700 pixels. The content view is inflated with the
        // application context and no parent.
        ImageDirPopup popup = new ImageDirPopup(WindowManager.LayoutParams.MATCH_PARENT, 700, folders,
                LayoutInflater.from(activity.getApplicationContext()).inflate(LayoutRes2.popupwindow_list_layout, null));
        List<ImageFolder> selected = new ArrayList<>();
        popup.setOnImageDirSelected(selected::add);
        popup.showAsDropDown(activity.getWindow().getDecorView(), 0, 0);

        ListView list = popup.getContentView().findViewById(ViewIds.id_list_dir);
        // getView with a null convertView builds a new row for position 1, the Screenshots folder,
        // without the list having to be laid out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Screenshots", ((TextView) row.findViewById(ViewIds.id_dir_item_name)).getText().toString());
        assertEquals("3 counts", ((TextView) row.findViewById(ViewIds.id_dir_item_count)).getText().toString());
        // Position 1 and id 1 both point at the second folder, and the listener must hand back
        // that same object.
        list.performItemClick(row, 1, 1);
        assertEquals(List.of(folders.get(1)), selected);
    }
}
