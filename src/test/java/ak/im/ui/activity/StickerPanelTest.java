/*
 * Runs the sticker flow across the two accounts of TwoAccounts. The test builds a small PNG,
 * encrypts it with a key and an IV cut from alice's private identity key, puts the result in the
 * server's file store and marks it kept for her. Then bob's client and alice's app sign in, and
 * the test waits for the sticker file to appear in the emoticon folder. It sends the sticker from
 * the chat's emoji panel, checks what bob got, opens the manage screen from the panel, and adds
 * three stickers and deletes one. After each change it waits until both the manage screen's count
 * and the panel that is still open have caught up.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import ak.im.module.Emoticon;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.FileUtil;
import ak.im.utils.ResourceUtils;
import com.view.akcencrypt.api.AKCEncryptWrapper;
import im.ui.view.EmoticonAdapter;
import app.res.StringIds;
import app.res.ViewIds;
import server.SignIn;
import server.Stickers;

/**
 * A sticker alice keeps on the server (encrypted with her identity key, as the app uploads one) shows in her chat's
 * emoji panel after sign-in; tapped, it reaches bob as an image message marked as a sticker; the panel's manage entry opens the stickers' screen, which lists it; three added and one deleted there show and go in the open panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPanelTest {
    @Test
    public void aKeptStickerIsSentAndListed() throws Exception {
        TwoAccounts two = new TwoAccounts();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 20 by 20 ARGB bitmap compressed to PNG; the same bytes serve as the kept sticker
        // and as the three picked files.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File plain = File.createTempFile("sticker", ".png"), encrypted = File.createTempFile("sticker", ".ecr");
        Files.write(plain.toPath(), png.toByteArray());
        // The raw private identity key that the sign-in keys give alice; both the key and the IV
        // below are cut from it.
        byte[] key = SignIn.keys(two.server.account("alice")).getIdentityKey().getPrivateKey().toByteArray();
        int ivLen = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
        // The key is the first NativeEncryptKeyLen bytes and the IV is the last NativeEncryptIvLen
        // bytes; for example, a 33-byte array with lengths 32 and 16 gives bytes 0 to 31 as the
        // key and bytes 17 to 32 as the IV.
        AKeyManager.getInstance().newEncryptFile(plain.getPath(), encrypted.getPath(), Arrays.copyOf(key,
                AKCEncryptWrapper.getInstance().NativeEncryptKeyLen()), Arrays.copyOfRange(key, key.length - ivLen, key.length), null);
        // The file store is a shared map created on first use; the encrypted bytes go in under the
        // id sticker1, the same id kept for alice on the next line.
        two.server.<Map<String, byte[]>>state("messages.files", ConcurrentHashMap::new).put("sticker1", Files.readAllBytes(encrypted.toPath()));
        Stickers.keep(two.server.account("alice"), "sticker1");
        two.bob();
        two.aliceSignsIn();
        // The file appearing under its id in the emoticon path shows that the app has fetched the
        // kept sticker; the panel is opened only after that.
        TwoAccounts.waitFor(() -> new File(FileUtil.getEmoticonPath() + "sticker1").exists());

        ChatActivity chat = two.aliceOpensChatWith("bob");
        StandInSession.onScreen(chat, chat.findViewById(ViewIds.chat_emoji_btn)).performClick();
        StandInSession.onScreen(chat, chat.findViewById(ViewIds.iv_emoticon_img)).performClick();
        ViewPager pager = chat.findViewById(ViewIds.vp_contains);
        GridView stickers = null;
        // The pager holds several grids; the sticker page is the one whose adapter is an
        // EmoticonAdapter.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((GridView) pager.getChildAt(i)).getAdapter() instanceof EmoticonAdapter) stickers = (GridView) pager.getChildAt(i);
        }
        assertEquals(1, ((GridView) StandInSession.onScreen(chat, stickers)).getCount());
        // Tapping the first and only item sends the sticker.
        stickers.performItemClick(StandInSession.onScreen(chat, stickers.getChildAt(0)), 0, 0);

        // Waits up to a minute; poll returns null if nothing arrives in that time.
        Message got = two.bobGot.poll(60, TimeUnit.SECONDS);
        assertEquals("image", MessageManager.getStringProperty(got, "message.prop.ctrl.msgtype"));
        // The body is JSON, and its isEmoticon flag marks the image as a sticker.
        assertTrue(JSON.parseObject(got.getBody()).getBooleanValue("isEmoticon"));

        StandInSession.onScreen(chat, chat.findViewById(ViewIds.emoticon_set)).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        EmoticonManagerActivity manage = Robolectric.buildActivity(EmoticonManagerActivity.class, next).setup().get();
        // The manage screen shows its count as text containing "num" followed by the number, which
        // starts at 1 here.
        assertTrue(TwoAccounts.shows(manage.getWindow().getDecorView(), "num 1"));
        GridView list = manage.findViewById(ViewIds.list);
        // Child 0 of the list is the add entry, which is clicked below to pick images, so the kept
        // sticker is child 1.
        assertTrue(StandInSession.onScreen(manage, list.getChildAt(1)).isShown());

        for (int i = 0; i < 3; i++) {
            // A copy of i, because the lambda below can only capture an effectively final local.
            int n = i;
            File pick = File.createTempFile("pick" + i, ".png");
            Files.write(pick.toPath(), png.toByteArray());
            StandInSession.onScreen(manage, list);
            list.performItemClick(StandInSession.onScreen(manage, list.getChildAt(0)), 0, 0);
            // Answers the picker that the click started with RESULT_OK and the file's path under
            // add_emoticon.
            shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("add_emoticon", pick.getPath()));
            // The expected counts are 2, 3 and 4 as n runs through 0, 1 and 2.
            TwoAccounts.waitFor(() -> TwoAccounts.shows(manage.getWindow().getDecorView(), "num " + (2 + n)));
        }
        // the open panel is redrawn when the app's sticker list has synced (which may come after the manage screen's count)
        GridView panel = stickers;
        // stickers is assigned in the loop above, so the lambda needs an effectively final copy; 4
        // is the kept sticker plus the three added.
        TwoAccounts.waitFor(() -> ((GridView) StandInSession.onScreen(chat, panel)).getCount() == 4);

        StandInSession.onScreen(manage, manage.findViewById(ViewIds.manager)).performClick();
        StandInSession.onScreen(manage, list);
        list.performItemClick(StandInSession.onScreen(manage, list.getChildAt(0)), 0, 0);
        // The id of item 0 is read right after the item is clicked, so the check at the end can
        // confirm that this sticker is gone.
        String deleted = ((Emoticon) list.getAdapter().getItem(0)).getId();
        StandInSession.onScreen(manage, manage.findViewById(ViewIds.delete)).performClick();
        StandInSignInTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ResourceUtils.getString(manage, StringIds.ok));
        TwoAccounts.waitFor(() -> TwoAccounts.shows(manage.getWindow().getDecorView(), "num 3"));
        TwoAccounts.waitFor(() -> panel.getCount() == 3);
        // None of the three stickers left in the panel may carry the deleted id.
        for (int i = 0; i < 3; i++) assertTrue(!deleted.equals(((Emoticon) stickers.getAdapter().getItem(i)).getId()));
    }
}
