/*
 * Checks three things about the AppConfigManager singleton under a Robolectric application.
 * Security flags survive a save and a reload. The pre-sign-up request is built from the stored
 * server info and sent over HTTP to a local server, and a port with no listener surfaces as an
 * error. Groups' speaking limits follow each group's frequency. Every test goes through the same
 * singleton, so each sign-up test stores its own server info before calling, since the request
 * address is built from it.
 */
package ak.im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import ak.im.module.Group;
import ak.im.module.GroupSpeakBean;
import ak.im.module.RequestSignUpResult;
import ak.im.module.Server;
import ak.im.ui.activity.SignedIn;
import app.res.AppContextHolder;

/** Settings AppConfigManager keeps, and the sign-up request it sends to the server's app service. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    @Before
    public void setUp() {
        // Points the shared context holder at the application Robolectric created for this test,
        // so managers reached through the holder use it.
        AppContextHolder.getInstance().resetContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void securitySettingsAreStoredAndLoadedBack() {
        AppConfigManager config = AppConfigManager.getInstance();
        config.setScanABKey(true);
        config.setSecModeSwitchHide(true);
        // Saving and then flipping both flags to false means the true values asserted after
        // loadSecurityConfig can only have come from storage, not from fields left in memory.
        config.saveSecurityConfig();

        config.setScanABKey(false);
        config.setSecModeSwitchHide(false);
        config.loadSecurityConfig();

        assertTrue(config.isScanABKey());
        assertTrue(config.isSecModeSwitchHide());
    }

    @Test
    public void signUpRequestGoesToTheServersAppService() throws Exception {
        AtomicReference<String> asked = new AtomicReference<>();
        // Port 0 lets the system pick a free port; the chosen one is read back from getAddress and
        // stored as the app service port, so this handler is reached only if the manager builds
        // its URL from those settings.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/app/register_user", exchange -> {
            // The handler runs on the HTTP server's own thread, so the query string is handed to
            // the test through an AtomicReference.
            asked.set(exchange.getRequestURI().getQuery());
            byte[] body = "{\"return_code\":0,\"reqid\":\"req-7\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length given must equal the body's byte count, which is why the bytes are
            // encoded before the headers are sent.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        try {
            Server server = new Server();
            server.setSvrUrltype("http://");
            server.setAppSrvHost("127.0.0.1");
            server.setAppSrvPort(http.getAddress().getPort());
            AppConfigManager.getInstance().setAndSaveServerInfo(server, false);

            // blockingFirst waits for the first emitted result, so the asserts read the parsed
            // answer: reqid maps to getReqId and return_code to getReturnCode.
            RequestSignUpResult result = AppConfigManager.getInstance()
                    .getRequestIdBeforeSign("+8613800000000", 1, "13800000000").blockingFirst();

            assertEquals("req-7", result.getReqId());
            assertEquals(0, result.getReturnCode());
            // The query string doubles as the failure message, so a wrong or missing parameter
            // name is visible directly.
            assertTrue(asked.get(), asked.get().contains("pure_phone=13800000000"));
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            http.stop(0);
        }
    }

    @Test
    public void signUpRequestFailsWithoutServer() throws Exception {
        // Binding and then stopping a server yields a port that was free a moment ago and now has
        // no listener, so the connection attempt is refused.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int closedPort = http.getAddress().getPort();
        http.stop(0);
        Server server = new Server();
        server.setSvrUrltype("http://");
        server.setAppSrvHost("127.0.0.1");
        server.setAppSrvPort(closedPort);
        AppConfigManager.getInstance().setAndSaveServerInfo(server, false);

        // ignoreElements drops any result and blockingGet returns the terminal error, or null if
        // the stream completes, so a non-null value shows the request failed.
        Throwable error = AppConfigManager.getInstance()
                .getRequestIdBeforeSign("+8613800000000", 1, "13800000000")
                .ignoreElements().blockingGet();
        assertFalse(error == null);
    }

    /** A group set to no limit (3) never holds a message back; one set to five a minute (2) holds the sixth of a minute. */
    @Test
    public void groupSpeakingLimitFollowsTheGroupsFrequency() throws Exception {
        SignedIn.start();
        Group free = group("free", 3), five = group("five", 2);
        AppConfigManager config = AppConfigManager.getInstance();
        // Five messages in the same minute stay within both limits, so every check returns 0 for
        // both groups.
        for (int i = 0; i < 5; i++) {
            assertEquals(0, config.CheckGroupSpeakBeans(new GroupSpeakBean(free.getName(), "", "2026/12/13 10:00")));
            assertEquals(0, config.CheckGroupSpeakBeans(new GroupSpeakBean(five.getName(), "", "2026/12/13 10:00")));
        }
        assertEquals(0, config.CheckGroupSpeakBeans(new GroupSpeakBean(free.getName(), "", "2026/12/13 10:00")));
        // The sixth message in that minute is over the five-a-minute limit, so the check returns a
        // positive value, while the unlimited group still gets 0.
        assertTrue(config.CheckGroupSpeakBeans(new GroupSpeakBean(five.getName(), "", "2026/12/13 10:00")) > 0);
        // A timestamp one minute later starts a new count, so the limited group may speak again.
        assertEquals(0, config.CheckGroupSpeakBeans(new GroupSpeakBean(five.getName(), "", "2026/12/13 10:01")));
    }

    private static Group group(String simpleName, int frequency) {
        Group group = new Group();
        // The beans above carry this full name, and addGroupToRam puts the group into
        // GroupManager's memory before any check runs.
        group.setName(simpleName + "@conference." + SignedIn.DOMAIN);
        group.setSimpleName(simpleName);
        group.setSpeakFrenquency(frequency);
        GroupManager.getInstance().addGroupToRam(group);
        return group;
    }
}
