package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import ak.im.sdk.manager.MessageManager;
import app.res.StringIds;
import app.res.ViewIds;

/** alice taps "Send file" in her chat's "+" panel and picks a file: bob gets it as a file message. */
@RunWith(RobolectricTestRunner.class)
public class SendFileTest {
    @Test
    public void aPickedFileReachesBob() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        two.aliceSignsIn();
        ChatActivity chat = two.aliceOpensChatWith("bob");
        ViewGroup grid = chat.findViewById(ViewIds.ll_add_operation);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 400);
        View op = StandInSession.find(grid, chat.getString(StringIds.send_file));
        while (!op.hasOnClickListeners()) op = (View) op.getParent();
        op.performClick();

        File file = File.createTempFile("notes", ".txt");
        Files.writeString(file.toPath(), "minutes of the meeting");
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Message got = two.bobGot.poll(60, TimeUnit.SECONDS);
        assertEquals("file", MessageManager.getStringProperty(got, "message.prop.ctrl.msgtype"));
    }
}
