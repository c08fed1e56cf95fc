/*
 * Checks that group votes reach a member's open group chat. Bob's client creates one with a
 * protobuf create request, and both alice's chat list and the group's session row must then show
 * its subject. Alice next launches her own vote through the chat's tool panel, the vote screen and
 * the launch form, and its subject must appear in the same chat. Each screen is built from the
 * intent the previous one started, taken from Robolectric's shadow of that activity.
 */
package ak.im.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.asim.protobuf.Akeychat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.StringIds;
import app.res.ViewIds;
import im.ui.view.VoteOptionView;

/** bob starts a vote in the group he shares with alice: it shows in her open group chat and by its subject in the group's
 *  session row; so does the vote she starts there. */
@RunWith(RobolectricTestRunner.class)
public class GroupVoteTest {
    @Test
    public void aNewVoteShowsInAMembersChat() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        Activity main = StandInSignInTest.signIn(two.server, "alice", "alice-pw");
        // the owner let members vote, as GroupChatToolsTest does from the permissions screen: the "+" panel offers the vote
        OnStandIn.group(two.server, "team", "alice", "bob").setAllowMembersVote(true);
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupChatActivity.class).putExtra("aim_group", "team@conference." + TwoAccounts.DOMAIN)).setup().get();

        // bob's app sends the vote as the vote form does (MucVoteCreateIq).
        two.bob.createStanzaCollectorAndSend(StandInSession.request("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#create",
                Akeychat.MucVoteCreateRequest.newBuilder().setMucroomname("team").setSubject("Lunch where?")
                        .addOptionList("Noodles").addOptionList("Pizza").setMaxUserOptionCount(1).build())).nextResultOrThrow();
        // The chat was built before the vote existed, so its subject can only appear if the vote
        // is delivered to the open screen.
        TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "Lunch where?"));
        // the group's row on her main screen words the vote by its subject
        TwoAccounts.waitFor(() -> TwoAccounts.shows(RecentChatListTest.row(main, "group"), "Lunch where?"));

        // alice starts her own from the chat's "+" panel, the group vote screen and its launch form.
        StandInSession.tapTool(chat, chat.getString(StringIds.group_vote));
        // getNextStartedActivity returns the intent the tool tap started. Building the vote screen
        // from it gives that screen the extras the chat passed.
        GroupVoteActivity votes = Robolectric.buildActivity(GroupVoteActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        votes.findViewById(ViewIds.tv_launch_vote).performClick();
        // The same pattern gives the launch form the intent that the vote screen started.
        LaunchVoteActivity form = Robolectric.buildActivity(LaunchVoteActivity.class, shadowOf(votes).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(ViewIds.et_vote_subject)).setText("Tea or coffee?");
        // The first two children of the option view are the option inputs; exactly two options are
        // filled in.
        VoteOptionView options = form.findViewById(ViewIds.vote_options_view);
        ((EditText) options.getChildAt(0)).setText("Tea");
        ((EditText) options.getChildAt(1)).setText("Coffee");
        // This is the form's own launch button, found in the form activity even though it shares
        // its id with the button on the vote screen.
        form.findViewById(ViewIds.tv_launch_vote).performClick();
        // The check reads the original chat again, so alice's own vote must also reach the already
        // open screen.
        TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "Tea or coffee?"));
    }
}
