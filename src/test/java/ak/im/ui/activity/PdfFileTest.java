/*
 * Drives a received-PDF flow from end to end. bob and alice share a group; the test builds a
 * two-page PDF with PDFBox, uploads it over HTTPS to the app server under a new fid, and has bob
 * send a group file message whose JSON body names that fid. alice's group chat shows a download
 * button; after the download the open button's message tag points to a valid local path, and
 * tapping it starts the PDF viewer. The viewer is then built from that intent and checked for its
 * page count, search, licence dialog, signing panel and the toast shown when saving with no ink.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.FileUtil;
import ak.signature.PDFSignActivity;
import app.res.ViewIds;
import server.StandInServer;

/**
 * bob sends a two-page PDF into the group he shares with alice; alice taps it (it comes down) and
 * taps it again: the app's PDF screen opens with its pages, finds a word on page 2, shows the SDK's
 * refused registration, and its sign action lays the signing panel over the pages, whose pad takes
 * no ink without a licence, so there is nothing to save.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfFileTest {
    @Test
    public void aReceivedPdfOpensInTheAppsViewer() throws Exception {
        TwoAccounts two = new TwoAccounts();
        // The group is set up on the server before alice signs in, so her sign-in brings it to her
        // group manager.
        TwoAccounts.team(two.server, "bob", "alice", "bob");
        // Called before the field two.bob is used to send the file message.
        two.bob();
        two.aliceSignsIn();
        String room = "team@conference." + TwoAccounts.DOMAIN;
        // The chat is built only once the group is known, since it finds the group through the
        // "aim_group" extra.
        TwoAccounts.waitFor(() -> GroupManager.getInstance().getGroupBySimpleName("team") != null);
        // the group's chat by its class, as GroupTextTest opens it; the viewer from the intent the chat starts
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("aim_group", room)).setup().get();

        byte[] pdf = twoPages();
        String fid = upload(two.server, pdf);
        // The body's "key" is the uploaded fid, which links the message to the stored file; "size"
        // is the exact byte count and srcUri a path on bob's side.
        Message m = new Message(JidCreate.entityBareFrom(room), "{\"key\":\"" + fid + "\",\"size\":\"" + pdf.length
                + "\",\"srcUri\":\"/bob/report.pdf\",\"mimeType\":\"application/pdf\",\"audioLength\":0}");
        m.setType(Message.Type.groupchat);
        m.setStanzaId("pdf1");
        // These Jive properties carry the message's id, type "file", group chat type, plain
        // security and send time; the id matches the stanza id set above.
        for (String[] p : new String[][]{{"message.prop.id", "pdf1"}, {"message.prop.ctrl.msgtype", "file"}, {"message.prop.chattype", "group"},
                {"message.prop.security", "plain"}, {"message.prop.timestamp", String.valueOf(System.currentTimeMillis())}}) {
            JivePropertiesManager.addProperty(m, p[0], p[1]);
        }
        two.bob.sendStanza(m);
        // The button appears only once the chat has received and listed the file message.
        TwoAccounts.waitFor(() -> chat.findViewById(ViewIds.file_download_btn) != null);
        chat.findViewById(ViewIds.file_download_btn).performClick();
        // The open button's tag is the message; its attachment's srcUri becomes a valid path once
        // the download has finished.
        TwoAccounts.waitFor(() -> FileUtil.checkPathValid(((ChatMessage) chat.findViewById(ViewIds.file_open_btn).getTag()).getAttachment().getSrcUri()));
        chat.findViewById(ViewIds.file_open_btn).performClick();
        // Robolectric records the started activity instead of running it, so the intent is
        // inspected and then used to build the viewer by hand.
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(PDFSignActivity.class.getName(), opened.getComponent().getClassName());

        PDFSignActivity viewer = Robolectric.buildActivity(PDFSignActivity.class, opened).setup().get();
        assertEquals(2, viewer.getPageCount());
        ((EditText) viewer.findViewById(ViewIds.search_input)).setText("Hello");
        viewer.findViewById(ViewIds.search_btn).performClick();
        // Page numbers count from zero: "Hello" is only on the second page, which is number 1.
        assertEquals(1, viewer.getCurrentPageNo());
        TwoAccounts.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        // The viewer shows this licence message itself, so the text is compared in full.
        assertEquals("PDF SDK licence: not registered", shadowOf(licence).getMessage().toString());

        viewer.findViewById(ViewIds.sign_btn).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(ViewIds.talraRel).getVisibility());
        View pad = viewer.findViewById(ViewIds.handwrite_kgview);
        // A down, move and up at times 0, 10 and 20 draw a stroke from (10, 10) to (60, 60) on the
        // pad.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 60, 0));
        viewer.findViewById(ViewIds.saveSignature).performClick();
        // Only part of the toast is compared, as a fixed substring.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("无需保存"));
    }

    /** A two-page PDF whose second page says "Hello PDF". */
    public static byte[] twoPages() throws Exception {
        // Both resources are closed on leaving, and the bytes are copied out before that.
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.addPage(new PDPage());
            PDPage second = new PDPage();
            doc.addPage(second);
            try (PDPageContentStream text = new PDPageContentStream(doc, second)) {
                text.beginText();
                // Helvetica at 12 points, starting 100 units from the left and 700 from the bottom
                // of a default-sized page, which puts the text near the top.
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                text.newLineAtOffset(100, 700);
                text.showText("Hello PDF");
                text.endText();
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** The file stored on the server as a client uploads it (one multipart part under a fid of its own). */
    static String upload(StandInServer server, byte[] bytes) throws Exception {
        // nanoTime gives each upload its own fid, so repeated uploads do not collide.
        String fid = "pdf" + System.nanoTime();
        javax.net.ssl.HttpsURLConnection c = (javax.net.ssl.HttpsURLConnection) new URL("https://" + StandInServer.HOST + ":"
                + server.appServerPort + "/app/seaweedfsupload?fid=" + fid).openConnection();
        // The client uses the server's TLS context, and the hostname check accepts every name, so
        // StandInServer.HOST need not match the certificate.
        c.setSSLSocketFactory(StandInServer.clientTls().getSocketFactory());
        c.setHostnameVerifier((host, session) -> true);
        c.setDoOutput(true);
        // The boundary "b0" must match the delimiters written around the file below.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (OutputStream out = c.getOutputStream()) {
            // The part header is ASCII, so ISO_8859_1 writes exactly one byte per character.
            out.write("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"report.pdf\"\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        // Reading the response completes the request; an error status makes getInputStream throw
        // an IOException, failing the upload here.
        c.getInputStream().readAllBytes();
        return fid;
    }
}
