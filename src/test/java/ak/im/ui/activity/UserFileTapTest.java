/*
 * Sends a file message from bob's client into alice's open chat and follows two taps on it. The
 * body is JSON holding the uploaded file's key, its size, a source path and a MIME type, and the
 * im.msgtype property is set to file. After the tap on the download button, the test waits until
 * the attachment's source URI names a valid path. The tap on the open button must then start
 * PDFSignActivity.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.module.ChatMessage;
import ak.im.utils.FileUtil;
import ak.signature.PDFSignActivity;
import app.res.ViewIds;

/**
 * bob sends alice a PDF in their one-to-one chat; alice taps it in her ChatActivity (opened by its
 * class with "aim_user", as SendFileTest does): it comes down, and tapped again opens the app's PDF viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFileTapTest {
    @Test
    public void aPdfFromBobOpensInTheAppsViewer() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        two.aliceSignsIn();
        ChatActivity chat = two.aliceOpensChatWith("bob");
        byte[] pdf = PdfFileTest.twoPages();
        // text() sets im.msgtype to text; adding the property again on the next line replaces that
        // value with file, since Jive properties are kept by name.
        Message m = TwoAccounts.text("alice", "{\"key\":\"" + PdfFileTest.upload(two.server, pdf) + "\",\"size\":\"" + pdf.length
                + "\",\"srcUri\":\"/bob/report.pdf\",\"mimeType\":\"application/pdf\",\"audioLength\":0}");
        JivePropertiesManager.addProperty(m, "message.prop.im.msgtype", "file");
        two.bob.sendStanza(m);
        // The download button exists only once the message has been shown in the chat.
        TwoAccounts.waitFor(() -> chat.findViewById(ViewIds.file_download_btn) != null);
        chat.findViewById(ViewIds.file_download_btn).performClick();
        // The open button's tag holds the ChatMessage, and the wait ends when its attachment's
        // source URI is a valid path, meaning the file has come down.
        TwoAccounts.waitFor(() -> FileUtil.checkPathValid(((ChatMessage) chat.findViewById(ViewIds.file_open_btn).getTag()).getAttachment().getSrcUri()));
        chat.findViewById(ViewIds.file_open_btn).performClick();
        assertEquals(PDFSignActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
