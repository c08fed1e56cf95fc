/*
 * Binds one TransmissionBean through AttachmentAdapter in a RecyclerView and forces a measure and
 * layout pass, so rows exist without a window. With upload mode off, the row must show the file
 * name and hide the delete icon. A tap must give the download listener a view tagged with the bean
 * itself.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;

import ak.im.module.TransmissionBean;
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
public class AttachmentAdapterTest {

    /** A received workflow's attachments (download mode): each shows its name with no delete icon,
     *  and a tap hands that attachment to the download handler. */
    @Test
    public void attachmentsToDownloadShowAndTapsCarryThem() throws Exception {
        SignedIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TransmissionBean report = new TransmissionBean();
        report.name = "report.pdf";
        report.fileSize = 2048;
        // Copying into an ArrayList gives the adapter a resizable list rather than the fixed-size
        // one that Arrays.asList returns.
        AttachmentAdapter adapter = new AttachmentAdapter(activity, new ArrayList<>(Arrays.asList(report)));
        adapter.setUpload(false);
        List<Object> taps = new ArrayList<>();
        adapter.setDownloadClick(v -> taps.add(v.getTag()));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // A RecyclerView creates no children until it is measured and laid out; exact specs of 400
        // by 800 px give room for the single row.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("report.pdf", ((TextView) row.findViewById(ViewIds.tv_1)).getText().toString());
        assertEquals(View.GONE, row.findViewById(ViewIds.iv_delete).getVisibility());
        row.performClick();
        // The tag must equal the very bean that was passed in, so the handler knows which
        // attachment to fetch.
        assertEquals(report, taps.get(0));
    }
}
