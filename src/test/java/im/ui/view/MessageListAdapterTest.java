/*
 * Checks what MessageListAdapter puts into each kind of chat row, mostly by hosting it in a
 * PullDownList with a LinearLayoutManager and laying the list out at a fixed 1080 by 4000 size, so
 * that rows are created and bound in one pass and can be read back by child index. Items are built
 * with the item, burn, file and channelArticles helpers. Some tests instead bind a single view
 * holder directly through createViewHolder and bindViewHolder. Before each test the device reports
 * only an x86_64 ABI, the app context is set and the username is "me". After each test Glide's
 * JVM-wide tag flag is cleared.
 */
package im.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import ak.im.doc.Base64Codec;
import ak.im.listener2.MessageTouchListener;
import ak.im.event.AttachSendProgressEvent;
import ak.im.module.Attachment;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.ChatTimeStamp;
import ak.im.module.Group;
import ak.im.modules.dlp.DLPInfo;
import ak.im.module.DownloadInfo;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.IBaseActivityImpl;
import ak.im.utils.DateUtils;
import app.db.DataBaseHelper;
import app.res.AppContextHolder;
import app.res.StringIds;
import app.res.ViewIds;
import com.asim.protobuf.Akeychat;
import redpacket.RedPackageThemeData;
import redpacket.RedPacketThemes;

/**
 * Child index equals item index in the laid-out tests, so every assertion depends on the order in
 * which the items were added.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListAdapterTest {

    /** The key's native library (askey) is not shipped for x86, where AKeyManager does without it; so here. */
    @Before
    public void deviceWithoutTheKeyLibrary() {
        // The field is static and nothing here restores it, so every later test in the same JVM
        // also sees only x86_64.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication()); // as StartActivity does
        AppConfigManager.getInstance().setUsername("me"); // signed in, as the chat screen is
    }

    /** Glide remembers, for the whole JVM, that a request was made (after which the app's start may no
     *  longer set its tag id): forget it, as a new process would. */
    @After
    public void forgetGlideRequests() {
        ReflectionHelpers.setStaticField(com.bumptech.glide.request.target.ViewTarget.class, "isTagUsedAtLeastOnce", false);
    }

    private static ChatMessageItem item(String type, String dir, String content, Attachment att) {
        ChatMessage msg = new ChatMessage();
        msg.setUniqueId(type + "-" + dir);
        msg.setType(type);
        msg.setDir(dir);
        msg.setChatType("single");
        msg.setWith("bob@example.com");
        msg.setFrom("send_message".equals(dir) ? "me@example.com" : "bob@example.com");
        msg.setContent(content);
        msg.setSecurity("plain");
        msg.setTimestamp("1700000000000");
        msg.setStatus("success");
        msg.setReadStatus("read");
        // Only rows given an attachment carry one; text, card, call and tip rows have none.
        if (att != null) msg.setAttachment(att);
        ChatMessageItem item = new ChatMessageItem();
        item.setType(type);
        item.setValue(msg);
        return item;
    }

    /**
     * Changes the message in place and returns the same item, so it can wrap an item(...) call
     * inline.
     */
    private static ChatMessageItem burn(ChatMessageItem item) {
        ((ChatMessage) item.getValue()).setDestroy("burn_after_read");
        return item;
    }

    /**
     * The size is stored as a decimal string, so 2048 becomes "2048". Audio length 7 is set
     * whatever the kind, so image, file and video attachments carry it as well.
     */
    private static Attachment file(String name, long size) {
        Attachment att = new Attachment();
        att.setSrcUri(name);
        att.setSize(String.valueOf(size));
        att.setAudioLength(7);
        return att;
    }

    /** A chat with a time row, a sent and a received message of each kind (text, image, voice, file,
     *  video, burn-after-reading, contact card, call) and a tip: each row is bound into its own
     *  item view; the text rows show their texts, the file rows the file's name, the card its name;
     *  the sent voice message being played shows its playing animation. */
    @Test
    public void bindsTextImageVoiceAndFileRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ChatMessageItem> items = new ArrayList<>();
        // A time row's value is a ChatTimeStamp rather than a ChatMessage; only its timeStampStr
        // is filled.
        ChatMessageItem time = new ChatMessageItem();
        ChatTimeStamp stamp = new ChatTimeStamp();
        stamp.timeStampStr = "Yesterday 10:00";
        time.setType("time");
        time.setValue(stamp);
        items.add(time);
        items.add(item("text", "send_message", "hello bob", null));
        items.add(item("text", "recv_message", "hi there", null));
        items.add(item("image", "send_message", "", file("a.png", 100)));
        items.add(item("image", "recv_message", "", file("b.png", 100)));
        items.add(item("audio", "send_message", "", file("c.amr", 300)));
        items.add(item("audio", "recv_message", "", file("d.amr", 300)));
        items.add(item("file", "send_message", "", file("report.pdf", 2048)));
        items.add(item("file", "recv_message", "", file("notes.txt", 10)));
        items.add(item("video", "send_message", "", file("e.mp4", 5000)));
        items.add(item("video", "recv_message", "", file("f.mp4", 5000)));
        items.add(burn(item("text", "send_message", "secret", null)));
        items.add(burn(item("text", "recv_message", "secret too", null)));
        // Card data comes in as JSON through loadsCardInfo. The rows are expected to show the
        // nickname "Carol", not the name "carol".
        for (String dir : new String[]{"send_message", "recv_message"}) {
            ChatMessageItem card = item("card", dir, "", null);
            ((ChatMessage) card.getValue()).loadsCardInfo("{\"name\":\"carol\",\"nickname\":\"Carol\",\"card_type\":\"single\"}");
            items.add(card);
        }
        items.add(item("ak_call", "send_message", "", null));
        items.add(item("ak_call", "recv_message", "", null));
        items.add(item("tips", "recv_message", "bob joined", null));
        // The layout manager must be in place before measure and layout, or the list would lay out
        // no children.
        PullDownList list = new PullDownList(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MessageListAdapter adapter = new MessageListAdapter(new IBaseActivityImpl(activity), items, "single", null, list);
        list.setAdapter(adapter);
        // The height has to hold every row for child index to match item index; the count check
        // below confirms it does.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000); // items are made at the layout pass

        // 18 rows are 1 time row, 12 for six kinds (text, image, voice, file, video, burn) in both
        // directions, 2 cards, 2 calls and 1 tip. In order they are: 0 time, 1-2 text, 3-4 image,
        // 5-6 voice, 7-8 file, 9-10 video, 11-12 burn, 13-14 card, 15-16 call, 17 tip.
        assertEquals(18, list.getChildCount());
        assertEquals("Yesterday 10:00", text(list.getChildAt(0), ViewIds.tv_time_tip));
        // Sent rows are read through the right-hand view ids and received rows through the
        // left-hand ones.
        assertEquals("hello bob", text(list.getChildAt(1), ViewIds.btn_right_text));
        assertEquals("hi there", text(list.getChildAt(2), ViewIds.btn_left_text));
        assertEquals("report.pdf", text(list.getChildAt(7), ViewIds.right_filename));
        assertEquals("notes.txt", text(list.getChildAt(8), ViewIds.left_filename));
        assertEquals("Carol", text(list.getChildAt(13), ViewIds.nick_name_txt));
        assertEquals("Carol", text(list.getChildAt(14), ViewIds.nick_name_txt));
        assertNotNull(list.getChildAt(15).findViewById(ViewIds.right_call_view));
        assertNotNull(list.getChildAt(16).findViewById(ViewIds.left_call_view));

        // The id matches the unique id that item gave the sent voice message at child 5. The list
        // is laid out again so the change reaches that row before it is read.
        adapter.setmClickAudioMessageId("audio-send_message"); // as the chat screen does when the voice plays
        list.layout(0, 0, 1080, 4000);
        TextView voice = list.getChildAt(5).findViewById(ViewIds.btn_right_audio);
        // Index 2 of getCompoundDrawables is the right-hand drawable. It must be an
        // AnimationDrawable that is already running.
        assertTrue(((AnimationDrawable) voice.getCompoundDrawables()[2]).isRunning());
    }

    /** A group chat sending and receiving a vote, a review, an article, a web page, a red packet, a
     *  sign-in and a message of a type this version does not know, each filled as the app fills it:
     *  every row is bound into its own item view and shows its title or text; a tap on the vote opens it. */
    @Test
    public void bindsVoteReviewArticleWebPageRedPacketSignInAndUnknownRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The whole scenario runs once per direction, each time with a fresh item list, list and
        // adapter on the same activity.
        for (String dir : new String[]{"send_message", "recv_message"}) {
            List<ChatMessageItem> items = new ArrayList<>();
            // The vote's subject and options are a protobuf message set on the ChatMessage, not
            // its content. The two options are expected back in one text view, joined by a
            // newline.
            ChatMessageItem vote = item("muc_vote", dir, "", null);
            ((ChatMessage) vote.getValue()).setmVoteInfo(Akeychat.MucVoteMessageInfo.newBuilder()
                    .setSubject("Lunch?").addOptionList("Pizza").addOptionList("Soup").build());
            items.add(vote);
            ChatMessageItem review = item("muc_review", dir, "", null);
            ((ChatMessage) review.getValue()).setmReviewInfo(Akeychat.MucReviewMessageInfo.newBuilder().setSubject("Let Dan in")
                    .addAttachmentList(Akeychat.AttachmentInfo.newBuilder().setAttachmentName("cv.pdf")).build());
            items.add(review);
            // Articles and web shares travel as protobuf bytes encoded with Base64Codec in the
            // message content, which is the form the adapter has to decode.
            items.add(item("articles", dir, Base64Codec.encodeBytes(Akeychat.Articles.newBuilder()
                    .addArticles(Akeychat.Article.newBuilder().setTitle("Q3 results").setDigest("Up 5%")).build().toByteArray()), null));
            items.add(item("webpage", dir, Base64Codec.encodeBytes(Akeychat.AKWebShare.newBuilder()
                    .setTitle("Docs").setDescription("How to start").setAppName("Browser").build().toByteArray()), null));
            // A red packet's content is JSON; only its title is checked here.
            items.add(item("redpocket", dir, "{\"title\":\"Happy new year\",\"status\":\"unopened\"}", null));
            ChatMessageItem signIn = item("sign_in", dir, "", null);
            ((ChatMessage) signIn.getValue()).setInInfo(Akeychat.MucSignInInfo.newBuilder().setSigninMessage("Good morning")
                    .addContinuousSignin("1").addAllSignin("1").build());
            items.add(signIn);
            // For an unknown type the row falls back to the plain text bubble on the side of its
            // direction and shows the raw content.
            items.add(item("new_kind", dir, "update to see this", null));
            // item always sets the chat type to single, so each message is switched to group after
            // it is built.
            for (ChatMessageItem it : items) ((ChatMessage) it.getValue()).setChatType("group");
            Group group = new Group("team@muc.example.com");
            group.setPublicOfSign(true);
            PullDownList list = new PullDownList(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            MessageListAdapter adapter = new MessageListAdapter(new IBaseActivityImpl(activity), items, "group", group, list);
            // The anonymous listener can write into a one-element array but cannot reassign a
            // captured local, so the clicked message is recorded here.
            ChatMessage[] opened = new ChatMessage[1];
            // The listener is set before the list is laid out, so it is already in place when the
            // vote row is bound.
            adapter.setmVoteListener(new MessageTouchListener(activity) { // as the chat screen opens the vote
                @Override
                public void onClick(View v) {
                    // The clicked view's tag is expected to be the vote's own ChatMessage, which
                    // the assertion compares by equality.
                    opened[0] = (ChatMessage) v.getTag();
                }
            });
            list.setAdapter(adapter);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);

            // 7 rows: vote, muc_review item, articles, web page, red packet, sign-in and the
            // unknown kind, in that order.
            assertEquals(7, list.getChildCount());
            assertEquals("Lunch?", text(list.getChildAt(0), ViewIds.tv_vote_subject));
            assertEquals("Pizza\nSoup", text(list.getChildAt(0), ViewIds.tv_vote_op1));
            assertEquals("Let Dan in", text(list.getChildAt(1), ViewIds.tv_review_subject));
            assertEquals("cv.pdf", text(list.getChildAt(1), ViewIds.tv_review_op1));
            assertEquals("Q3 results", text(list.getChildAt(2), ViewIds.tv_title));
            assertEquals("Up 5%", text(list.getChildAt(2), ViewIds.tv_abstract));
            assertEquals("Docs", text(list.getChildAt(3), ViewIds.tv_title));
            assertEquals("Browser", text(list.getChildAt(3), ViewIds.tv_app_name));
            assertEquals("Happy new year", text(list.getChildAt(4), ViewIds.tv_red_package_title));
            assertEquals("Good morning", text(list.getChildAt(5), ViewIds.passMessage));
            assertEquals("update to see this", text(list.getChildAt(6),
                    "send_message".equals(dir) ? ViewIds.btn_right_text : ViewIds.btn_left_text));
            // The clickable view differs by direction: vote_view on a sent vote and card_view on a
            // received one.
            list.getChildAt(0).findViewById("send_message".equals(dir) ? ViewIds.vote_view : ViewIds.card_view).performClick();
            assertEquals(vote.getValue(), opened[0]);
        }
    }

    /** A channel message carries its articles as base64 Akeychat.Articles in its content. */
    private static ChatMessageItem channelArticles(String... titles) {
        Akeychat.Articles.Builder articles = Akeychat.Articles.newBuilder();
        for (String title : titles) {
            articles.addArticles(Akeychat.Article.newBuilder().setTitle(title).setDigest(title + " in short"));
        }
        // The chat type and unique id are set on the message afterwards. The id becomes
        // "articles-1" or "articles-2" from the title count, so two channel messages in one list
        // do not share item's "articles-recv_message".
        ChatMessageItem item = item("articles", "recv_message", Base64Codec.encodeBytes(articles.build().toByteArray()), null);
        ((ChatMessage) item.getValue()).setChatType("channel");
        ((ChatMessage) item.getValue()).setUniqueId("articles-" + titles.length);
        return item;
    }

    /** A received image above this user's DLP level (none given: the lowest) shows as the DLP row; a
     *  channel's single and multi-article messages show their articles; the history hint and the
     *  unread banner show their texts. */
    @Test
    public void bindsDlpChannelArticleHistoryAndUnreadRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ChatMessageItem> items = new ArrayList<>();
        // Only a DLP level name is set on the image's attachment. The row is expected to show the
        // DLP text in place of the picture, along with the message time.
        Attachment secret = file("plan.png", 100);
        DLPInfo dlp = new DLPInfo();
        dlp.setLevelName("SECRET");
        secret.setDLPInfo(dlp);
        items.add(item("image", "recv_message", "", secret));
        items.add(channelArticles("Weekly news"));
        items.add(channelArticles("First story", "Second story"));
        // The history hint row has no value at all, while the unread row's value is an empty
        // string; both must still bind.
        ChatMessageItem history = new ChatMessageItem();
        history.setType("history_msg_hint"); // as ChatRecordPresenter makes them
        items.add(history);
        ChatMessageItem unread = new ChatMessageItem();
        unread.setType("unread_tips");
        unread.setValue("");
        items.add(unread);
        PullDownList list = new PullDownList(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MessageListAdapter adapter = new MessageListAdapter(new IBaseActivityImpl(activity), items, "single", null, list);
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        assertEquals(5, list.getChildCount());
        // The DLP row reuses the left burn title view for its text. Its time is DateUtils.getHM of
        // the timestamp that item sets on every message.
        assertEquals(activity.getString(StringIds.dlp_message), text(list.getChildAt(0), ViewIds.left_burn_title));
        assertEquals(DateUtils.getHM(1700000000000L), text(list.getChildAt(0), ViewIds.btn_left_time));
        assertEquals("Weekly news", text(list.getChildAt(1), ViewIds.tv_single_title));
        assertEquals("Weekly news in short", text(list.getChildAt(1), ViewIds.tv_single_abstract));
        // The multi-article view holds one child per article. The second child's first child is
        // read as that article's title.
        ViewGroup multi = list.getChildAt(2).findViewById(ViewIds.amv_id);
        assertEquals(2, multi.getChildCount());
        assertEquals("Second story", ((TextView) ((ViewGroup) multi.getChildAt(1)).getChildAt(0)).getText().toString());
        // The history hint and the unread banner both write into the history_msg_hint view, each
        // with its own string.
        assertEquals(activity.getString(StringIds.history_msg_hint), text(list.getChildAt(3), ViewIds.history_msg_hint));
        assertEquals(activity.getString(StringIds.lng_message_unread_banner_title), text(list.getChildAt(4), ViewIds.history_msg_hint));
    }

    /** A file being sent gets the upload percent the chat screen hands the adapter (BaseChatActivity.updateSendProgress),
     *  a received file the download's progress (DownloadFileHandler): each row shows its bar; the downloaded file then
     *  shows its open button instead of the download button. */
    @Test
    public void fileRowsShowUploadAndDownloadProgress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ChatMessageItem> items = new ArrayList<>();
        ChatMessageItem sent = item("file", "send_message", "", file("report.pdf", 2048));
        ((ChatMessage) sent.getValue()).setStatus("inprogress");
        items.add(sent);
        items.add(item("file", "recv_message", "", file("notes.txt", 10)));
        PullDownList list = new PullDownList(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MessageListAdapter adapter = new MessageListAdapter(new IBaseActivityImpl(activity), items, "single", null, list);
        list.setAdapter(adapter);
        // The two row views are kept from this first pass and read after later passes. The checks
        // therefore hold only if those passes update these same views.
        layOut(list);
        View sentRow = list.getChildAt(0);
        View receivedRow = list.getChildAt(1);

        // 42 is the upload percent handed over with STATE_UPLOAD. The sent row must show it on its
        // right-hand bar, show the progress layout and hide the button layout.
        adapter.updateItemWhenSendingFile(42, (ChatMessage) sent.getValue(), AttachSendProgressEvent.STATE_UPLOAD);
        // The last argument is the unique id that item gave the received file,
        // "file-recv_message", which ties the progress to that row. Progress is then set to 40
        // directly.
        DownloadInfo downloading = new DownloadInfo(4, 10, 0, "file-recv_message");
        downloading.what = DownloadInfo.DOWNLOADSTATUS_DOWNLOADING;
        downloading.progress = 40;
        adapter.updateItemWhenDownloadingFile(downloading);
        layOut(list);
        assertEquals(42, ((ProgressBar) sentRow.findViewById(ViewIds.right_download_progress)).getProgress());
        assertEquals(View.VISIBLE, sentRow.findViewById(ViewIds.file_download_layout).getVisibility());
        assertEquals(View.GONE, sentRow.findViewById(ViewIds.file_btn_layout).getVisibility());
        assertEquals(40, ((ProgressBar) receivedRow.findViewById(ViewIds.download_progress)).getProgress());
        assertEquals(View.VISIBLE, receivedRow.findViewById(ViewIds.file_download_layout).getVisibility());

        // A DOWNLOADED update with a source path swaps the progress layout and download button for
        // the open button.
        DownloadInfo done = new DownloadInfo(1, 1, 0, "file-recv_message");
        done.what = DownloadInfo.DOWNLOADSTATUS_DOWNLOADED;
        done.srcPath = "/data/files/notes.txt";
        adapter.updateItemWhenDownloadingFile(done);
        layOut(list);
        assertEquals(View.GONE, receivedRow.findViewById(ViewIds.file_download_layout).getVisibility());
        assertEquals(View.VISIBLE, receivedRow.findViewById(ViewIds.file_open_btn).getVisibility());
        assertEquals(View.GONE, receivedRow.findViewById(ViewIds.file_download_btn).getVisibility());
    }

    /** bob's first message was read, then this user replied, then bob wrote again: showing the reply
     *  leaves bob's newer message counted unread in the session, as only received messages count. */
    @Test
    public void showingOwnReplyKeepsLaterReceivedMessageUnread() {
        // A database for user "me" backs SessionManager here. It is destroyed in the finally block
        // so it does not outlive this test.
        DataBaseHelper.initDBHelper(RuntimeEnvironment.getApplication(), null, "me", 105);
        SessionManager sessions = SessionManager.getInstance();
        sessions.init(DataBaseHelper.getDataBaseHelper());
        try {
            List<ChatMessageItem> items = new ArrayList<>();
            items.add(item("text", "recv_message", "hi", null));
            items.add(item("text", "send_message", "hello bob", null));
            ((ChatMessage) items.get(0).getValue()).setmSeqNO(1);
            ((ChatMessage) items.get(1).getValue()).setmSeqNO(2);
            // The later message, seq 3 and unread, is counted into bob's session the same way a
            // received text is counted.
            ChatMessage later = (ChatMessage) item("text", "recv_message", "are you there?", null).getValue();
            later.setmSeqNO(3);
            later.setReadStatus("unread");
            sessions.updateSessionUnreadCountByDefault(later); // as RecvTextMsgHandler counts it
            // The server has bob's messages read up to seq 1 only.
            sessions.getAKSession("bob@example.com").setReadServerSeq(1);
            // The chat screen is built without being created, and its with field is set to bob by
            // reflection.
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).get();
            ReflectionHelpers.setField(chat, "with", "bob@example.com");
            PullDownList list = new PullDownList(chat);
            MessageListAdapter adapter = new MessageListAdapter(new IBaseActivityImpl(chat), items, "single", null, list);
            // Position 1 is the sent reply, seq 2. It is bound straight through a view holder,
            // with no layout pass.
            adapter.bindViewHolder(adapter.createViewHolder(list, adapter.getItemViewType(1)), 1);

            // The count stays at 1, for seq 3, even though the reply with the higher seq 2 was
            // shown.
            assertEquals(1, sessions.getUnread("bob@example.com"));
        } finally {
            DataBaseHelper.destroy();
        }
    }

    /** A received red packet whose theme is known shows the theme's picture over the packet. */
    @Test
    public void receivedRedPacketShowsItsTheme() {
        // A theme entry is added to the static theme list at index 0, matching "themeid":"0"
        // below; nothing removes it afterwards.
        RedPacketThemes.getRedPackageThemeList().add(new RedPackageThemeData()); // theme 0
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ChatMessageItem> items = new ArrayList<>();
        items.add(item("redpocket", "recv_message", "{\"title\":\"Gift\",\"status\":\"unopened\",\"themeid\":\"0\"}", null));
        PullDownList list = new PullDownList(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new MessageListAdapter(new IBaseActivityImpl(activity), items, "single", null, list));
        layOut(list);
        ImageView theme = list.getChildAt(0).findViewById(ViewIds.iv_receive_red_package_foreground);
        // A non-null request on a target for that ImageView means Glide started loading into the
        // theme picture.
        assertNotNull(new DrawableImageViewTarget(theme).getRequest());
    }

    /** A received red packet of a theme not yet known asks the wallet server for the themes; a reply
     *  arriving after its row was rebound to another packet leaves that packet on the row's card. */
    @Test
    public void lateThemeReplyLeavesTheRecycledRowAlone() throws Exception {
        // Port 0 takes any free port. Each call to the theme path answers return_code 0 with one
        // theme of id 7.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/redpocket/theme", exchange -> {
            byte[] reply = "{\"return_code\":0,\"data\":[{\"id\":7}]}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // Theme requests now go to the local server through the red packet base URL.
        AppConfigManager.getInstance().getServer().setRedPacketBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        RedPacketThemes.getRedPackageThemeList().add(new RedPackageThemeData()); // theme 0
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ChatMessageItem> items = new ArrayList<>();
        // The first packet asks for theme 7, which is not yet known; the second uses the known
        // theme 0.
        items.add(item("redpocket", "recv_message", "{\"title\":\"Waiting\",\"themeid\":\"7\"}", null));
        items.add(item("redpocket", "recv_message", "{\"title\":\"Shown\",\"themeid\":\"0\"}", null));
        PullDownList list = new PullDownList(activity);
        MessageListAdapter adapter = new MessageListAdapter(new IBaseActivityImpl(activity), items, "single", null, list);
        // A single holder is bound to position 0 and then to position 1, as recycling would do
        // while the theme request is still pending.
        MessageListAdapter.MessageViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1); // recycled before the reply
        // The loop idles the main looper every 20 ms so that the reply can be handled on it. It
        // stops once the first theme has id 7, or after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; RedPacketThemes.getRedPackageThemeList().get(0).getId() != 7
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        // The reply did arrive, so the row check below happens after the late reply, not before
        // it.
        assertEquals(7, RedPacketThemes.getRedPackageThemeList().get(0).getId());
        // The packet view's tag must still be the second packet's message, not the first one whose
        // theme was fetched.
        assertEquals(items.get(1).getValue(), row.itemView.findViewById(ViewIds.ll_red_package).getTag()); // what a tap opens
    }

    /** A received text selected in select mode is highlighted; once select mode is left, the rebound
     *  row is not. */
    @Test
    public void leavingSelectModeClearsTheRowHighlight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ChatMessageItem> items = new ArrayList<>();
        items.add(item("text", "recv_message", "hi there", null));
        PullDownList list = new PullDownList(activity);
        MessageListAdapter adapter = new MessageListAdapter(new IBaseActivityImpl(activity), items, "single", null, list);
        // The holder is created before select mode starts, so only binding can set its highlight.
        MessageListAdapter.MessageViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.enterSelectMode();
        // Marking the message selected is what makes the bound row highlighted; entering select
        // mode alone is not checked.
        adapter.addASelectedMsgIntoRAM((ChatMessage) items.get(0).getValue());
        adapter.bindViewHolder(row, 0);
        assertTrue(row.rootLayout.isSelected());

        adapter.exitSelectMode();
        adapter.bindViewHolder(row, 0);
        assertFalse(row.rootLayout.isSelected());
        // The same sequence is repeated for a burn-after-reading message appended to the adapter's
        // list and bound into its own holder.
        items.add(burn(item("text", "recv_message", "secret", null)));
        MessageListAdapter.MessageViewHolder burnRow = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.enterSelectMode();
        adapter.addASelectedMsgIntoRAM((ChatMessage) items.get(1).getValue());
        adapter.bindViewHolder(burnRow, 1);
        assertTrue(burnRow.rootLayout.isSelected());
        adapter.exitSelectMode();
        adapter.bindViewHolder(burnRow, 1);
        assertFalse(burnRow.rootLayout.isSelected());
    }

    /**
     * Used where rows are read again after updates, so that the updates reach the views before
     * they are checked.
     */
    private static void layOut(PullDownList list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000); // items are made, and updates applied, at the layout pass
    }

    /**
     * findViewById returns null when the row lacks the id, so a wrong row layout fails here with a
     * NullPointerException rather than an assertion message.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
