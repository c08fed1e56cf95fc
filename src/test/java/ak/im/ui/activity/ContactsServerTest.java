/*
 * Drives the contacts and organisation screens from start to finish. Each test starts with
 * Online.alice, which returns the StandInServer with the named accounts, and may connect other
 * accounts as Smack clients. It then acts on real activities built by Robolectric and checks both
 * the server's records and the app's UserManager or NoticeManager caches. Results arrive on other
 * threads, so they are polled for with Online.until rather than read at once. The static helpers
 * at the end find views by walking view trees or by binding adapter positions into fresh holders;
 * GroupsServerTest reuses click, bound and texts.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.SubscribeListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ak.im.event.StringBox;
import ak.im.module.AddressBookInfo;
import ak.im.module.Notice;
import ak.im.module.SearchResultModel;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import app.res.ViewIds;
import server.Contacts;
import server.SignIn;
import server.StandInServer;

/** The contacts and organisation jobs, from their screens, against the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsServerTest {

    /** A user searched on the server by part of his nickname is listed; tapping him opens his info. */
    @Test
    public void searchedUserOpensHisInfo() throws Exception {
        StandInServer server = Online.alice("robert");
        // The keyword "tables" matches only part of this nickname and differs from it in case, so
        // the search is expected to match both partially and without regard to case.
        server.account("robert").data.put("signin.nickname", "Bobby Tables");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("search_type", "user_search")).setup().get();
        ((EditText) search.findViewById(ViewIds.global_search_input)).setText("tables");
        ListView results = search.findViewById(ViewIds.search_result_list);
        // Results come back asynchronously, so each row is polled for before it is clicked; the
        // first click makes the second row appear, and clicking that row starts the info screen.
        Online.until(() -> row(results, 17) != null);
        row(results, 17).performClick();
        Online.until(() -> row(results, 13) != null);
        row(results, 13).performClick();
        // The started intent is only recorded by Robolectric, so the test builds the info activity
        // from it itself to check what that screen shows.
        Intent info = shadowOf(search).getNextStartedActivity();
        assertEquals(NewUserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("robert@" + server.domain, info.getStringExtra("aim_user"));
        NewUserInfoActivity shown = Robolectric.buildActivity(NewUserInfoActivity.class, info).setup().get();
        assertEquals("Bobby Tables", ((TextView) shown.findViewById(ViewIds.user_nickname_txt)).getText().toString());
    }

    /** A search with an empty keyword is refused: nobody is listed for it. */
    @Test
    public void emptyKeywordIsRefused() throws Exception {
        Online.alice("robert");
        // The manager is called directly, bypassing the search screen, and an empty keyword is
        // expected to come back with a zero count and no users.
        AddressBookInfo found = UserManager.getInstance().queryPublicUser("", 1, 20, false, null);
        assertEquals(0, found.mTotalCount);
        assertTrue(found.mUsers.isEmpty());
    }

    /** Alice asks from Oscar's info screen, with a note; he accepts: both have the other as a friend. */
    @Test
    public void sentRequestAcceptedMakesBothFriends() throws Exception {
        StandInServer server = Online.alice("oscar");
        XMPPTCPConnection oscar = Online.peer("oscar");
        AtomicReference<Presence> asked = new AtomicReference<>();
        // Oscar's client records the incoming subscribe presence and approves it, so the
        // presence's status carries alice's note.
        Roster.getInstanceFor(oscar).addSubscribeListener((from, p) -> { asked.set(p); return SubscribeListener.SubscribeAnswer.Approve; });
        NewUserInfoActivity info = Robolectric.buildActivity(NewUserInfoActivity.class,
                new Intent().putExtra("aim_user", "oscar@" + server.domain)).setup().get();
        // This feeds in the result the verification screen would return, with alice's note under
        // "ver_tips_key".
        info.onActivityResult(50, Activity.RESULT_OK, new Intent().putExtra("ver_tips_key", "Alice here"));
        Online.until(() -> UserManager.getInstance().contactersContainsKey("oscar@" + server.domain));
        assertEquals("Alice here", asked.get().getStatus());
        assertTrue(SignIn.friends(server.account("oscar")).contains("alice"));
        // Each peer connection a test opens is closed at its end.
        oscar.disconnect();
    }

    /** Bob's request with its note reaches alice's notices; she accepts it and both have the other as a friend. */
    @Test
    public void acceptedRequestMakesBothFriends() throws Exception {
        StandInServer server = Online.alice("bob");
        XMPPTCPConnection bob = Online.peer("bob");
        // Manual mode keeps bob's client from answering subscriptions by itself, so only the
        // request he sends explicitly takes part.
        Roster.getInstanceFor(bob).setSubscriptionMode(Roster.SubscriptionMode.manual);
        Presence request = new Presence(Presence.Type.subscribe);
        request.setTo(JidCreate.bareFrom("alice@" + server.domain));
        request.setStatus("Bob from accounting");
        bob.sendStanza(request);
        String bobJid = "bob@" + server.domain;
        AtomicReference<Notice> notice = new AtomicReference<>();
        // The lambda cannot assign a local variable, so the first notice from bob is kept in the
        // AtomicReference and the wait ends once one exists.
        Online.until(() -> { List<Notice> n = NoticeManager.getInstance().getNoticeByWith(bobJid); if (n != null && !n.isEmpty()) notice.set(n.get(0)); return notice.get() != null; });
        assertEquals("add_request", notice.get().getStatus());
        assertEquals("Bob from accounting", notice.get().getContent());

        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                new Intent().putExtra("intent_notice_id", notice.get().getId())).setup().get();
        detail.findViewById(ViewIds.btn_accept).performClick();
        Online.until(() -> UserManager.getInstance().contactersContainsKey(bobJid));
        assertTrue(SignIn.friends(server.account("bob")).contains("alice"));
        // Bob's roster gaining alice shows that the acceptance also reached his side, not just the
        // server's friend list.
        Online.until(() -> Roster.getInstanceFor(bob).getEntry(JidCreate.bareFrom("alice@" + server.domain)) != null);
        bob.disconnect();
    }

    /** Alice deletes a friend from the chat settings: neither has the other as a friend any more. */
    @Test
    public void deletedFriendLeavesBothLists() throws Exception {
        StandInServer server = Online.alice("carol");
        // The friendship is made on the server directly, and the app is then waited on until it
        // learns of carol.
        Contacts.befriend(server, server.account("alice"), server.account("carol"));
        String carolJid = "carol@" + server.domain;
        Online.until(() -> UserManager.getInstance().contactersContainsKey(carolJid));
        SingleChatSettingActivity settings = Robolectric.buildActivity(SingleChatSettingActivity.class,
                new Intent().putExtra("aim_user", carolJid)).setup().get();
        settings.findViewById(ViewIds.btnDeleteFriend).performClick();
        // The confirmation dialog is found by its localized OK text, so the check holds in any
        // locale.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStringUtil.getString(settings, StringIds.ok));
        // The server drops carol from alice first; carol's list and then alice's app cache are
        // checked after that.
        Online.until(() -> !SignIn.friends(server.account("alice")).contains("carol"));
        assertFalse(SignIn.friends(server.account("carol")).contains("alice"));
        Online.until(() -> !UserManager.getInstance().contactersContainsKey(carolJid));
    }

    /** A friend's info open while another screen asks the server of someone else: his cancelled account hides his profile, from the main thread. */
    @Test
    public void lookupEventRefreshesInfoOnMainThread() throws Exception {
        StandInServer server = Online.alice("erin");
        GroupsServerTest.befriend(server, "erin");
        NewUserInfoActivity info = Robolectric.buildActivity(NewUserInfoActivity.class,
                new Intent().putExtra("aim_user", "erin@" + server.domain)).setup().get();
        // Only the screen's own user object is marked as cancelled; the server still holds erin as
        // a normal account.
        info.getmUser().setAccountStatus(Akeychat.UserStatusType.CANCELEDUSER.name());
        // The event names someone other than erin, yet the screen is expected to re-check its own
        // user and hide the profile.
        EventBus.getDefault().post(new StringBox("nobody@" + server.domain));
        Online.until(() -> info.findViewById(ViewIds.scroll_view).getVisibility() == View.GONE);
    }

    /** The organisation lists its department; opening it lists the department's members. */
    @Test
    public void organisationListsDepartmentAndMembers() throws Exception {
        StandInServer server = Online.alice("dave");
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        RecyclerView list = book.findViewById(ViewIds.address_book_listview);
        // The adapter is set asynchronously, so the wait checks that it exists before looking for
        // the organisation's row, which shows the server's domain.
        Online.until(() -> list.getAdapter() != null && shown(list).contains(server.domain));
        row(list, server.domain).performClick();
        Online.until(() -> shown(list).contains("dave"));
    }

    /** The row of the search results whose model has that type, or null. */
    static View row(ListView list, int type) {
        // Each position is inflated anew with no view to reuse, and its tree is searched for the
        // tagged view; null when no row matches, which lets Online.until poll on it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = tagged(list.getAdapter().getView(i, null, list), type);
            if (v != null) return v;
        }
        return null;
    }

    static View tagged(View v, int type) {
        // A view matches only when it carries a SearchResultModel of that type and also has a
        // click listener, so a tagged view that cannot be clicked is passed over for a child that
        // can.
        if (v.getTag() instanceof SearchResultModel && ((SearchResultModel) v.getTag()).getType() == type && v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = tagged(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the list's rows, as bound now. */
    static List<String> shown(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Every position is bound into a fresh holder, whether or not the RecyclerView has laid it
        // out, and its non-empty texts are collected depth first.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts(bound(list, i), texts);
        return texts;
    }

    /** A row of the list whose texts hold the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = bound(list, i);
            List<String> texts = new ArrayList<>();
            texts(row, texts);
            if (texts.contains(text)) return row;
        }
        // Unlike the ListView lookup, this one fails the test at once instead of returning null,
        // so it is meant for rows already waited for.
        throw new AssertionError("no row " + text);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder is created and bound here instead of taking the RecyclerView's attached
        // children, so any position can be reached; clicks on it run the listeners the adapter
        // binds.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    static void texts(View v, List<String> out) {
        // Empty texts are skipped so that blank views add no "" entries for contains checks to
        // hit.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** Clicks the view showing that text. */
    /** The contacts tab, its friends shown, heads them with their count: "Friends (N)", N as many as alice has (2 with uma and vic alone). */
    @Test
    public void friendsHeaderCountsThem() throws Exception {
        StandInServer server = Online.alice("uma", "vic");
        GroupsServerTest.befriend(server, "uma", "vic");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(ViewIds.tab_contacts_layout).performClick();
        // The contact button may appear only after the tab switch has finished, so it is waited
        // for before it is clicked.
        Online.until(() -> main.findViewById(ViewIds.contact_btn) != null);
        main.findViewById(ViewIds.contact_btn).performClick();
        TextView header = main.findViewById(ViewIds.mode_name);
        // The expected header is built from the server's friend list, so with uma and vic it reads
        // "Friends (2)"; contentEquals compares it with the view's CharSequence.
        Online.until(() -> ("Friends (" + SignIn.friends(server.account("alice")).size() + ")").contentEquals(header.getText()));
    }

    static void click(View root, String text) {
        View found = find(root, text);
        // The assertion names the missing text, so a failed lookup is reported instead of failing
        // with a NullPointerException.
        assertNotNull("no " + text, found);
        found.performClick();
    }

    static View find(View v, String text) {
        // The first TextView in depth-first order whose whole text equals the string is returned;
        // a partial match does not count.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
