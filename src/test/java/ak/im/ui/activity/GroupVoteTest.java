package ak.im.ui.activity;

import android.content.Intent;

import com.asim.protobuf.Akeychat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.ViewIds;

/** bob starts a vote in the group he shares with alice: it shows in her open group chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupVoteTest {
    @Test
    public void aNewVoteShowsInAMembersChat() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        two.aliceSignsIn();
        OnStandIn.group(two.server, "team", "alice", "bob");
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupChatActivity.class).putExtra("aim_group", "team@conference." + TwoAccounts.DOMAIN)).setup().get();

        // bob's app sends the vote as the vote form does (MucVoteCreateIq).
        two.bob.createStanzaCollectorAndSend(StandInSession.request("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#create",
                Akeychat.MucVoteCreateRequest.newBuilder().setMucroomname("team").setSubject("Lunch where?")
                        .addOptionList("Noodles").addOptionList("Pizza").setMaxUserOptionCount(1).build())).nextResultOrThrow();
        TwoAccounts.waitFor(() -> TwoAccounts.shows(chat.findViewById(ViewIds.chat_list), "Lunch where?"));
    }
}
