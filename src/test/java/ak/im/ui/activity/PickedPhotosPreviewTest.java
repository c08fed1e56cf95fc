/*
 * Follows alice from the Me tab through the broadcast list and the contact picker to a new
 * broadcast, then through the album to the preview of two picked pictures. The test writes two
 * 64x48 PNG files, serves them through a content provider registered under the "media" authority
 * and marks external storage as mounted so the album lists them. It waits until both preview pages
 * have decoded a width, or the main screen finishes, and then checks the first width and that
 * neither screen is finishing.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import app.res.ViewIds;
import server.SignIn;
import server.StandInServer;

/**
 * alice picks two pictures from the album of a new broadcast (Me tab, broadcast list, bob picked) and previews
 * them: the preview's viewer loads both (reading their orientation on a thread of its own) and the app stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class PickedPhotosPreviewTest {
    @Test
    public void twoPicturesPreviewedWithTheAppOpen() throws Exception {
        StandInServer server = StandInServer.start(StandInSession.DOMAIN, "alice:secret", "bob:bobpw");
        // bob is made alice's friend before she signs in, so her contacts come down with him.
        SignIn.friends(server.account("alice")).add("bob");
        Activity main = StandInSignInTest.signIn(server, "alice", "secret");
        main.findViewById(ViewIds.tab_mine_layout).performClick();
        // Waits for both the broadcast row and bob in the contacts, since the picker lists
        // contacts.
        StandInSignInTest.idleUntil(() -> main.findViewById(ViewIds.tv_broadcast_message) != null
                && UserManager.getInstance().contactersContainsKey("bob@" + server.domain));
        main.findViewById(ViewIds.tv_broadcast_message).performClick();
        BroadcastMessageActivity list = StandInSignInTest.next(main, BroadcastMessageActivity.class);
        list.findViewById(ViewIds.btn_new_broadcast).performClick();
        // opened returns the intent that started the picker; the test builds the picker from it
        // itself.
        Intent pick = StandInSignInTest.opened(list, UserListActivity.class);
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, pick).setup().get();
        ListView contacts = picker.findViewById(ViewIds.contacts_list);
        // Clicks every row whose item is a User, skipping other kinds of rows; with only bob in
        // the contacts, he alone is picked.
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            if (contacts.getAdapter().getItem(i) instanceof User) contacts.performItemClick(contacts.getAdapter().getView(i, null, contacts), i, i);
        }
        picker.findViewById(ViewIds.confirm_btn).performClick();
        // The picker's result is delivered back to the list by hand, paired with the same request
        // intent.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        NewBroadcastActivity broadcast = StandInSignInTest.next(list, NewBroadcastActivity.class);

        // the device's pictures, as its media store lists them to the album, on its mounted storage
        List<Object[]> pictures = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            // The files go under the app's external files directory; the 64 px width is what the
            // check at the end expects.
            File picture = new File(broadcast.getExternalFilesDir(null), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Each row follows the provider's column order: id, file path, display name, bucket
            // "Camera", date added, MIME type, title and a null duration.
            pictures.add(new Object[]{i, picture.getPath(), picture.getName(), "Camera", i, "image/png", picture.getName(), null});
        }
        // Registering under the "media" authority routes the album's media queries to this
        // provider.
        ShadowContentResolver.registerProviderInternal("media", new MediaStore(pictures));
        // Storage is reported as mounted so the album reads it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        broadcast.findViewById(ViewIds.image_sml_btn).performClick();
        ImageGridViewActivity album = StandInSignInTest.next(broadcast, ImageGridViewActivity.class);
        GridView grid = album.findViewById(ViewIds.image_grid_view);
        // The album loads in the background, so the test waits for exactly two entries.
        StandInSignInTest.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Each cell is built from the adapter and its image tapped to select it.
        for (int i = 0; i < 2; i++) grid.getAdapter().getView(i, null, grid).findViewById(ViewIds.id_item_image).performClick();
        album.findViewById(ViewIds.image_btn_right_lh).performClick();
        ImageSelectPreviewActivity preview = StandInSignInTest.next(album, ImageSelectPreviewActivity.class);
        ViewPager pages = preview.findViewById(ViewIds.viewpager_image_seleted);
        // && binds tighter than ||, so this waits for both pages to have a decoded width or for
        // the main screen to finish; finishing ends the wait early, and the assertions below then
        // fail instead of timing out.
        StandInSignInTest.idleUntil(() -> pages.getChildCount() == 2 && ((SubsamplingScaleImageView) pages.getChildAt(0)).getSWidth() > 0
                && ((SubsamplingScaleImageView) pages.getChildAt(1)).getSWidth() > 0 || main.isFinishing());
        // 64 is the width of the bitmaps written above.
        assertEquals(64, ((SubsamplingScaleImageView) pages.getChildAt(0)).getSWidth());
        assertFalse(main.isFinishing());
        assertFalse(preview.isFinishing());
        server.stop();
    }

    /** Stands in for the device's media store: the given pictures, and no videos. */
    private static class MediaStore extends ContentProvider {
        /**
         * The rows are held as given and served on every images query.
         */
        private final List<Object[]> pictures;

        MediaStore(List<Object[]> pictures) {
            this.pictures = pictures;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // These column names are the ones the album reads; every query gets a new cursor.
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "bucket_display_name", "date_added", "mime_type", "title", "duration"});
            // Only URIs whose path contains "/images/" get rows, so video queries return an empty
            // cursor.
            if (uri.getPath().contains("/images/")) for (Object[] picture : pictures) rows.addRow(picture);
            return rows;
        }

        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return null; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
