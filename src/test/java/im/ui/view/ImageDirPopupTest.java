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

    /** The image picker's folder list: each folder shows its name (a phone-number name masked)
     *  and its count, and a tapped folder is handed to the picker. */
    @Test
    public void listsFoldersAndHandsTheTappedOneOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ImageFolder> folders = List.of(folder("Camera", 3), folder("u13800138000", 1));
        ImageDirPopup popup = new ImageDirPopup(WindowManager.LayoutParams.MATCH_PARENT, 500, folders,
                LayoutInflater.from(activity).inflate(LayoutRes2.popupwindow_list_layout, null));
        List<String> selected = new ArrayList<>();
        popup.setOnImageDirSelected(folder -> selected.add(folder.getName()));
        ListView list = (ListView) popup.getContentView().findViewById(ViewIds.id_list_dir);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 500);

        assertEquals("Camera", text(list.getChildAt(0), ViewIds.id_dir_item_name));
        assertEquals("3 counts", text(list.getChildAt(0), ViewIds.id_dir_item_count));
        assertEquals("u138****00", text(list.getChildAt(1), ViewIds.id_dir_item_name));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(List.of("Camera"), selected);
    }

    private static ImageFolder folder(String name, int count) {
        ImageFolder folder = new ImageFolder();
        folder.setName(name);
        folder.setCount(count);
        return folder;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
