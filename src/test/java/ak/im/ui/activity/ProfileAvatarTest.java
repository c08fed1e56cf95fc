/*
 * Follows an avatar change from start to finish. It signs alice in against a server that holds
 * alice and bob, opens her profile from the Me tab, picks and crops a picture through simulated
 * activity results, and waits for the upload. It then checks that the client and the server's
 * stored account data hold the same thumbnail address, and that the Me tab shows the same bitmap
 * object the user record holds. Last, it checks that bob's friend sync returns both of alice's
 * picture addresses. ProfileNicknameTest's helpers do the sign-in, open the profile and go back,
 * in that order.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import app.res.ViewIds;
import app.smack.AllInfoSyncIq;
import server.Settings;
import server.SignIn;
import server.StandInServer;

/** The avatar set on the profile screen opened from the Me tab (a class of its own: the app keeps one sign-in per process). */
@RunWith(RobolectricTestRunner.class)
public class ProfileAvatarTest {

    /** A picture picked from the album for the avatar (and cropped) is uploaded and kept: it shows on the Me tab, and bob's client reads its address. */
    @Test
    public void avatarPickedFromTheAlbumShowsOnTheMeTabAndReachesAFriend() throws Exception {
        StandInServer server = StandInServer.start(StandInSession.DOMAIN, "alice:Secret123", "bob:Secret456");
        // bob's sync at the end reads entry 0 of the added friends, so alice must be on bob's
        // friend list before she signs in.
        SignIn.friends(server.account("bob")).add("alice");
        ActivityController<MainActivity> main = ProfileNicknameTest.signedIn(server, "alice", "Secret123");
        ProfileActivity profile = ProfileNicknameTest.profileFromMeTab(main);
        profile.findViewById(ViewIds.iv_avatar).performClick();
        // Item 1 of the avatar dialog must be the album choice, which the ACTION_PICK assertion
        // below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(profile.getCacheDir(), "album.png");
        // A 64 by 64 solid red PNG is written to the cache directory, so the picked URI points to
        // a real file that the crop step can read.
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) { red.compress(Bitmap.CompressFormat.PNG, 100, out); }
        // Answering the pick with RESULT_OK and the file's URI is what makes the profile start the
        // crop request that is read next.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // the crop app writes its output where the app asked, and answers with no data of its own
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The crop request's data URI must give back exactly the picked bytes, so the picture
        // reaches the crop step unchanged.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), profile.getContentResolver().openInputStream(crop.intent.getData()).readAllBytes());
        // Copying the picture to the EXTRA_OUTPUT path, replacing any file already there, stands
        // for the crop app's output.
        Files.copy(picture.toPath(), new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // Polls for up to 30000 ms until the server has stored a thumbnail and the image manager
        // returns a bitmap for the client's thumbnail address, so the upload has finished and the
        // picture is loadable before any assertion runs.
        StandInSession.idleUntil(() -> server.account("alice").data.get(Settings.PHOTO_THUMB) != null
                && GlideImageManager.getInstance().getOneBitmap(UserManager.getInstance().getUserMe().getHeadImgThumb()) != null, 30000);
        String thumb = UserManager.getInstance().getUserMe().getHeadImgThumb();
        assertEquals(thumb, server.account("alice").data.get(Settings.PHOTO_THUMB));
        ProfileNicknameTest.backTo(main, profile);
        ImageView avatar = main.get().findViewById(ViewIds.user_avatar_img);
        // assertSame rather than equals: the Me tab's drawable must wrap the very Bitmap object
        // that the user record returns.
        assertSame(UserManager.getInstance().getUserMe().getHeadImg(), ((BitmapDrawable) avatar.getDrawable()).getBitmap());

        XMPPTCPConnection bob = server.client("bob", "Secret456");
        // bob sends an allinfosync request holding only a friends part at version code 0.
        // nextResultOrThrow blocks for the reply and throws on an error reply or a timeout.
        AllInfoSyncIq sync = bob.createStanzaCollectorAndSend(StandInSession.request("allinfosync", "http://akey.im/protocol/xmpp/iq/allinfosync",
                Akeychat.AllSyncRequest.newBuilder().setFriendsSyncRequest(Akeychat.FriendsSyncRequest.newBuilder().setVersioncode(0)).build()))
                .nextResultOrThrow();
        assertEquals(thumb, sync.getmAllSyncResponse().getFriendsSyncResponse().getAddFriends(0).getPhotoThumbUrl());
        // The original-size address must match as well as the thumbnail, so bob gets both.
        assertEquals(UserManager.getInstance().getUserMe().getHeadImgOrignal(), sync.getmAllSyncResponse().getFriendsSyncResponse().getAddFriends(0).getPhotoOriginalUrl());
        bob.disconnect();
        server.stop();
    }
}
