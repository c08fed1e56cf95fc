/*
 * Sets up two-account tests on one StandInServer, which the constructor starts. alice signs in
 * through the app's own sign-in screens; bob signs in through a plain Smack connection whose
 * incoming messages are queued in bobGot. Static helpers build chat and group messages with the
 * property names the app uses, put a group on the server, fetch stored files over HTTPS, open
 * alice's chat screen, poll the main looper until a condition holds, and search a view tree for
 * text. The instance must be created first, and bob() must run before anything reads bob or
 * bobGot.
 */
package ak.im.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import server.SignIn;
import server.StandInServer;

/**
 * A job between two accounts on one in-process stand-in server: alice in the app, signed in from
 * the launcher as a user does, and bob as a plain Smack client that sends what the app sends.
 */
final class TwoAccounts {
    static final String DOMAIN = "standin.local";
    final StandInServer server;
    /** The messages bob's client got, in order. */
    final BlockingQueue<Message> bobGot = new LinkedBlockingQueue<>();
    /**
     * Null until bob() runs.
     */
    XMPPTCPConnection bob;

    TwoAccounts(String... more) throws Exception {
        // The two fixed accounts come first, then any extra name:password entries in the order
        // given; for example, new TwoAccounts("x:pw") gives three accounts, with x third.
        String[] accounts = new String[more.length + 2];
        accounts[0] = "alice:alice-pw";
        accounts[1] = "bob:bob-pw";
        System.arraycopy(more, 0, accounts, 2, more.length);
        server = StandInServer.start(DOMAIN, accounts);
    }

    /** bob's plain Smack client, signed in; what it gets lands in bobGot. */
    XMPPTCPConnection bob() throws Exception {
        bob = server.client("bob", "bob-pw");
        // The filter lets only message stanzas through, so the cast holds; the listener runs on
        // Smack's threads, and the blocking queue lets the test thread poll it.
        bob.addAsyncStanzaListener(s -> bobGot.add((Message) s), org.jivesoftware.smack.filter.StanzaTypeFilter.MESSAGE);
        return bob;
    }

    /** A stored file's bytes, fetched as a client does. */
    byte[] download(String fid) throws Exception {
        return download(server, fid);
    }

    /**
     * Static, so tests that hold only a StandInServer can fetch files too.
     */
    static byte[] download(StandInServer server, String fid) throws Exception {
        javax.net.ssl.HttpsURLConnection c = (javax.net.ssl.HttpsURLConnection) new java.net.URL("https://" + StandInServer.HOST + ":"
                + server.appServerPort + "/app/seaweedfsdownload?fid=" + fid).openConnection();
        // Uses the server's client TLS context, and the hostname verifier accepts any host, so the
        // certificate's name never has to match.
        c.setSSLSocketFactory(StandInServer.clientTls().getSocketFactory());
        c.setHostnameVerifier((host, session) -> true);
        // try-with-resources closes the stream, and readAllBytes reads it to the end.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** alice signs in from the launcher with the stand-in chosen; the main screen opens. */
    void aliceSignsIn() throws Exception {
        StandInSignInTest.signIn(server, "alice", "alice-pw");
    }

    /** alice's chat with a user, open. */
    ChatActivity aliceOpensChatWith(String name) {
        return aliceOpensChat(name).get();
    }

    /** alice's chat with a user, open, with its controller (to close it as a finished screen). */
    static ActivityController<ChatActivity> aliceOpensChat(String name) {
        // aim_user carries the peer's full address: the user name, then the server domain.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("aim_user", name + "@" + DOMAIN);
        // setup() runs create, start and resume; the returned controller can later take the screen
        // on to destroy.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    /** A text as the app sends it, from a client to a user. */
    static Message text(String to, String body) throws Exception {
        Message m = new Message(JidCreate.entityBareFrom(to + "@" + DOMAIN), body);
        m.setType(Message.Type.chat);
        // A random UUID without dashes is used both as the stanza id and as the message.prop.id
        // property, so the two always match.
        String id = UUID.randomUUID().toString().replace("-", "");
        m.setStanzaId(id);
        JivePropertiesManager.addProperty(m, "message.prop.id", id);
        JivePropertiesManager.addProperty(m, "message.prop.type", "message.prop.type.chat");
        JivePropertiesManager.addProperty(m, "message.prop.im.msgtype", "text");
        JivePropertiesManager.addProperty(m, "message.prop.chattype", "single");
        JivePropertiesManager.addProperty(m, "message.prop.security", "plain");
        JivePropertiesManager.addProperty(m, "message.prop.with", to + "@" + DOMAIN);
        // The timestamp is the sender's clock in milliseconds at the moment the message is built.
        JivePropertiesManager.addProperty(m, "message.prop.timestamp", String.valueOf(System.currentTimeMillis()));
        return m;
    }

    /** A group text as the app sends it, from a client to the room, with more message properties after. */
    static Message groupText(String room, String id, String body, String[]... more) throws Exception {
        Message text = new Message(JidCreate.entityBareFrom(room), body);
        text.setType(Message.Type.groupchat);
        text.setStanzaId(id);
        // Each pair is a name suffix after "message.prop." and its value; these mirror text()
        // except that chattype is group and with is the room.
        for (String[] p : new String[][]{{"id", id}, {"type", "message.prop.type.chat"}, {"im.msgtype", "text"}, {"chattype", "group"},
                {"security", "plain"}, {"with", room}, {"timestamp", String.valueOf(System.currentTimeMillis())}}) {
            JivePropertiesManager.addProperty(text, "message.prop." + p[0], p[1]);
        }
        // Extra pairs follow the same naming, each given as a suffix and a value, and are added
        // after the defaults.
        for (String[] p : more) JivePropertiesManager.addProperty(text, "message.prop." + p[0], p[1]);
        return text;
    }

    /** The group "team" of those members, kept on the stand-in for their sign-in. */
    static void team(StandInServer server, String owner, String... members) {
        // The room is always named team, with version code 1; members are given only by user name.
        Akeychat.MucRoomInfo.Builder team = Akeychat.MucRoomInfo.newBuilder().setMucroommname("team").setSubject("Team").setOwner(owner).setVersioncode(1);
        for (String name : members) team.addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername(name));
        SignIn.rooms(server).put("team", team.build());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs for up to 60 seconds; each round moves the main looper's clock forward 50 ms and
        // sleeps 50 ms in real time, so both queued work and background threads can progress
        // before the condition is checked.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
        }
        // Throws AssertionError, so JUnit reports a test failure rather than an error.
        throw new AssertionError("not within 60 s");
    }

    static boolean shows(View view, String text) {
        // Matches any TextView whose text contains the string, including buttons and edit fields,
        // since those extend TextView.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        // Walks ViewGroups depth-first and stops at the first match; a leaf that is not a TextView
        // gives false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
