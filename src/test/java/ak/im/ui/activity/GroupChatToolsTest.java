/*
 * Each test gets a group from GroupsServerTest.joinedGroup for a fresh Online.alice account. It
 * opens that group's chat with the group's name as the "aim_group" extra and polls with
 * Online.until. Two tests walk from the chat's avatar to the group info and then to the
 * permissions screen. There they flip one switch and wait for the already open chat's tools panel
 * to list the matching tool label. The third waits for the chat's avatar image to become a bitmap.
 */
package ak.im.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ak.im.module.Group;
import app.res.StringIds;
import app.res.ViewIds;

/** The open group chat's tools and avatar, against the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatToolsTest {

    /** The owner lets members vote on the group's permissions screen: the open chat's "+" panel offers the vote at once. */
    @Test
    public void voteToolShowsOnceMembersMayVote() throws Exception {
        GroupChatActivity chat = openChat(GroupsServerTest.joinedGroup(Online.alice("olga"), "vote_room", "olga"));
        // The switch flips on the permissions screen while the chat built earlier stays open. The
        // check runs against that chat, not a new one.
        permissions(chat).findViewById(ViewIds.tb_allow_members_vote).performClick();
        Online.until(() -> offers(chat, chat.getString(StringIds.group_vote)));
    }

    /** The owner lets members talk together: the open chat's "+" panel offers the server's voice conference. */
    @Test
    public void voiceConferenceOffered() throws Exception {
        GroupChatActivity chat = openChat(GroupsServerTest.joinedGroup(Online.alice("pete"), "voice_room", "pete"));
        permissions(chat).findViewById(ViewIds.switch_btn_muc_member).performClick();
        Online.until(() -> offers(chat, chat.getString(StringIds.audio_conf)));
    }

    /** The open group chat shows the avatar composed of its members' pictures. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void composedGroupAvatarLoads() throws Exception {
        // The test runs in native graphics mode, so bitmaps are really drawn. The avatar turning
        // into a BitmapDrawable shows a composed image was set on it.
        GroupChatActivity chat = openChat(GroupsServerTest.joinedGroup(Online.alice("rita"), "avatar_room", "rita"));
        ImageView avatar = chat.findViewById(ViewIds.group_avatar_img);
        Online.until(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    private static GroupChatActivity openChat(Group group) {
        // The extra holds the group's full name from getName(), which is what the chat screen is
        // opened with.
        return Robolectric.buildActivity(GroupChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class)
                .putExtra("aim_group", group.getName())).setup().get();
    }

    /** The group's permissions screen, reached from the chat's avatar and the group info's permissions row. */
    private static GroupPermissionActivity permissions(GroupChatActivity chat) {
        chat.findViewById(ViewIds.group_avatar_img).performClick();
        // Each hop builds the next screen from the intent the previous screen recorded, so it
        // receives the extras the app passed along.
        NewGroupInfoActivity info = Robolectric.buildActivity(NewGroupInfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        info.findViewById(ViewIds.permission_layout).performClick();
        return Robolectric.buildActivity(GroupPermissionActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
    }

    private static boolean offers(GroupChatActivity chat, String tool) {
        // A tool counts as offered when StandInSession.find locates its label in the chat's tools
        // view.
        return StandInSession.find(StandInSession.tools(chat), tool) != null;
    }
}
