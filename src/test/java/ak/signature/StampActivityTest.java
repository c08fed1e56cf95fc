/*
 * Feeds the stamp picker a Base64-encoded protobuf list of two stamps, only one of which has an
 * image file on disk. It then checks that the picker lists just that one, has it chosen, and
 * returns its file path. The username is set before FileUtil computes the stamp path. The grid
 * fills in later, so the test pumps the main looper until an adapter appears.
 */
package ak.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.asim.protobuf.Akeychat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.FileUtil;
import app.res.AppContextHolder;
import app.res.ViewIds;
import androidx.recyclerview.widget.RecyclerView;

@RunWith(RobolectricTestRunner.class)
public class StampActivityTest {

    /** The user's stamps are listed, the first one chosen; confirming hands its image back. */
    @Test
    public void chosenStampIsHandedBack() throws Exception {
        // The app on an x86 ABI does not load its native key library (AKeyManager).
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        AppConfigManager.getInstance().setUsername("alice");
        String path = FileUtil.getStampPath(RuntimeEnvironment.getApplication(), "seal-1");
        // Three arbitrary bytes: only the file's presence is relied on, not its content.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The second stamp's key has no file behind it.
        Akeychat.SignatureInfos infos = Akeychat.SignatureInfos.newBuilder()
                .addSignatureInfo(Akeychat.SignatureInfo.newBuilder().setKey("seal-1").setName("Company seal"))
                .addSignatureInfo(Akeychat.SignatureInfo.newBuilder().setKey("no-such-file").setName("Missing"))
                .build();
        // The extra carries the serialized protobuf as Base64 text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StampActivity.class)
                .putExtra("stamp_file_key", Base64.encodeToString(infos.toByteArray(), Base64.DEFAULT));
        StampActivity activity = Robolectric.buildActivity(StampActivity.class, intent).setup().get();

        RecyclerView grid = activity.findViewById(ViewIds.rv);
        // Polls for up to five seconds, idling the main looper every 20 ms, because the adapter is
        // set later on the main looper.
        for (long end = System.currentTimeMillis() + 5000; grid.getAdapter() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only one item: the stamp without a file is not listed.
        assertEquals(1, grid.getAdapter().getItemCount());
        View ensure = activity.findViewById(ViewIds.ensureBtn);
        // The button is enabled without any tap because the first stamp is already chosen.
        assertTrue(ensure.isEnabled());
        ensure.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertTrue(activity.isFinishing());
        // Deletes the written stamp file.
        new File(path).delete();
    }
}
