/*
 * Tests an incoming picture in a one-to-one chat. Two all-blue PNGs are uploaded to the server,
 * and an Attachment naming their keys becomes the body of bob's image message. Alice's open chat
 * must then draw a blue thumbnail, and tapping it must start the image preview, whose photo must
 * also turn blue. The same checks run after alice closes the preview and the chat and opens the
 * chat again. Native graphics mode gives real pixels, which the colour checks read.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import ak.im.module.Attachment;
import app.res.ViewIds;

/**
 * bob sends alice a picture as the app sends one (the image and its thumbnail uploaded, both named in the body): her
 * row shows the picture, not the placeholder, and a tap on it opens the chat's image preview showing it; so does a
 * second tap once the picture is here, after she closed the chat and opened it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageRowTest {
    @Test
    public void bobsImageShowsInAlicesRowAndOpensInThePreview() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        two.aliceSignsIn();
        ActivityController<ChatActivity> first = TwoAccounts.aliceOpensChat("bob");
        ChatActivity chat = first.get();

        // The keys are what the uploads returned. Width and height give the full image's size, 480
        // by 320, while the thumbnail is 150 by 100, the same 3:2 shape.
        Attachment att = new Attachment();
        att.setKey(PdfFileTest.upload(two.server, png(480, 320)));
        att.setThumbKey(PdfFileTest.upload(two.server, png(150, 100)));
        att.setWidth("480");
        att.setHeight("320");
        att.setSrcUri("/bob/photo.png");
        att.setThumbUri("/bob/photo_thumb.png");
        // The body is the attachment as dumps(false) serialises it.
        Message m = new Message(JidCreate.entityBareFrom("alice@" + TwoAccounts.DOMAIN), att.dumps(false));
        m.setType(Message.Type.chat);
        // The stanza id matches the "message.prop.id" property below.
        m.setStanzaId("img1");
        // The properties mark the message as an image control message of a single chat, plain and
        // never burned, with alice as the other party and stamped with the current time.
        for (String[] p : new String[][]{{"message.prop.id", "img1"}, {"message.prop.type", "message.prop.type.ctrl"},
                {"message.prop.ctrl.msgtype", "image"}, {"message.prop.chattype", "single"}, {"message.prop.security", "plain"},
                {"message.prop.destroy", "never_burn"}, {"message.prop.with", "alice@" + TwoAccounts.DOMAIN},
                {"message.prop.timestamp", String.valueOf(System.currentTimeMillis())}}) {
            JivePropertiesManager.addProperty(m, p[0], p[1]);
        }
        two.bob.sendStanza(m);
        // A blue centre pixel means the uploaded picture is drawn, not the placeholder.
        TwoAccounts.waitFor(() -> blue(chat.findViewById(ViewIds.iv_left_image_thumb)));
        ActivityController<ChatImagePreviewActivity> preview = opensInPreview(chat);

        // the picture is here now: she closes the preview (a tap past the last image) and the chat, and looks again
        StandInSession.onScreen(preview.get(), preview.get().findViewById(ViewIds.photo_view)).performClick();
        // The preview and the first chat are taken through pause, stop and destroy, so the chat
        // opened next is a new activity.
        preview.pause().stop().destroy();
        StandInSession.onScreen(chat, chat.findViewById(ViewIds.btn_back)).performClick();
        first.pause().stop().destroy();
        ChatActivity again = two.aliceOpensChatWith("bob");
        // The second chat must draw the stored message's picture, just as the first did.
        TwoAccounts.waitFor(() -> blue(again.findViewById(ViewIds.iv_left_image_thumb)));
        opensInPreview(again);
    }

    /** A tap on the image row opens the preview, which shows the picture. */
    private static ActivityController<ChatImagePreviewActivity> opensInPreview(ChatActivity chat) throws Exception {
        StandInSession.onScreen(chat, chat.findViewById(ViewIds.iv_left_image_thumb)).performClick();
        // The intent the tap started must name the preview class; the preview is then built from
        // that same intent.
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatImagePreviewActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<ChatImagePreviewActivity> preview = Robolectric.buildActivity(ChatImagePreviewActivity.class, opened).setup();
        View photo = preview.get().findViewById(ViewIds.photo_view);
        TwoAccounts.waitFor(() -> findBlue(photo));
        return preview;
    }

    /** A PNG of that size, all blue. */
    private static byte[] png(int width, int height) {
        // PNG is lossless, so the decoded centre pixel can equal Color.BLUE exactly.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Only an ImageView holding a BitmapDrawable with a bitmap qualifies. Its middle pixel must
     * equal Color.BLUE exactly, for example the pixel at (75, 50) of a 150 by 100 bitmap.
     */
    private static boolean blue(View view) {
        if (!(view instanceof ImageView)) return false;
        Drawable d = ((ImageView) view).getDrawable();
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == Color.BLUE;
    }

    /**
     * Checks the view itself, then each child in depth-first order, because the drawn picture may
     * sit inside photo_view.
     */
    private static boolean findBlue(View view) {
        if (blue(view)) return true;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (findBlue(((android.view.ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }
}
