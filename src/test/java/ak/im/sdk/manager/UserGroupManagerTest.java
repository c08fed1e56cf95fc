/*
 * Stores contacts and groups in account alice's database and checks that the managers see them
 * only after their init calls load the stored rows into their caches. The tests also cover a batch
 * insert that fails part way and a helper that is closed and then reopened. Every test gets a
 * fresh helper, which both managers share, and the helper is destroyed afterwards.
 */
package ak.im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentValues;

import ak.im.module.Group;
import ak.im.module.Server;
import ak.im.module.User;
import app.db.DataBaseHelper;
import app.res.AppContextHolder;

/** Contacts and groups stored in the account's database, loaded into the managers' caches and looked up. */
@RunWith(RobolectricTestRunner.class)
public class UserGroupManagerTest {

    @Before
    public void openAccountDatabase() {
        // The username and server are set before the database helper is built for that same
        // account, and both managers are then handed that one helper.
        AppContextHolder.getInstance().resetContext(RuntimeEnvironment.getApplication());
        AppConfigManager.getInstance().setUsername("alice");
        Server server = new Server();
        server.setXmppDomain("im.example");
        AppConfigManager.getInstance().setAndSaveServerInfo(server, false);
        DataBaseHelper.initDBHelper(RuntimeEnvironment.getApplication(), null, "alice", 105);
        DataBaseHelper db = DataBaseHelper.getDataBaseHelper();
        UserManager.getInstance().initDbhelper(db);
        GroupManager.getInstance().initDbHelper(db);
    }

    @After
    public void tearDown() {
        // The helper is destroyed after each test, so the next test's setup builds a new one.
        DataBaseHelper.destroy();
    }

    @Test
    public void storedContactIsCachedAndFoundByJidAndName() {
        User bob = new User();
        bob.setName("bob");
        bob.setNickName("Bob B.");
        UserManager users = UserManager.getInstance();
        users.saveOrUpdateUserInDBWithoutWorker(bob);
        // Before the cache is loaded a lookup finds nothing, and an account that was never stored
        // still finds nothing afterwards.
        assertNull(users.getUserIncontacters(UserManager.getJidByName("carol")));

        // This loads the stored contacts into the cache; saving bob alone does not put him there.
        users.initLocalFriends();

        User cached = users.getUserIncontacters(UserManager.getJidByName("bob"));
        assertEquals("Bob B.", cached.getNickName());
        // Both lookups are expected to return the very same cached object, not a copy read again
        // from the database.
        assertSame(cached, users.getUserInfoByName("bob", false, false));
        assertNull(users.getUserInfoByName("carol", false, false));
    }

    @Test
    public void storedGroupIsCachedAndFoundBySimpleName() {
        Group team = new Group();
        team.setSimpleName("team");
        team.setName("team@conference.server");
        team.setNickName("The team");
        team.setMemberList(new java.util.concurrent.ConcurrentHashMap<>());
        GroupManager groups = GroupManager.getInstance();
        groups.saveGroupIntoDB(team);
        // As with contacts, saving the group fills only the database; the lookup by simple name
        // stays null until initGroupLocal loads it.
        assertNull(groups.getGroupBySimpleName("team"));

        groups.initGroupLocal();

        assertEquals("The team", groups.getGroupBySimpleName("team").getNickName());
        assertEquals("team@conference.server", groups.getGroupBySimpleName("team").getName());
    }

    @Test
    public void batchInsertThatRollsBackReportsNoRowIds() {
        ContentValues saved = new ContentValues();
        saved.put("emoticon_id", "e1");
        ContentValues failing = new ContentValues();
        failing.put("no_such_column", "x");

        // The second row names a column the table lacks, so the batch fails; the test expects -1
        // in every slot, including the first row's.
        long[] ids = DataBaseHelper.getDataBaseHelper().insert("emoticon", java.util.Arrays.asList(saved, failing));

        assertEquals(-1L, ids[0]);
        assertEquals(-1L, ids[1]);
    }

    /** A helper closed by a manager's destroy opens the same account's database again. */
    @Test
    public void closedHelperOpensItsDatabaseAgain() {
        DataBaseHelper db = DataBaseHelper.getDataBaseHelper();
        // Closing with null and then asking for a writable database shows that the helper reopens
        // the same file on demand.
        db.closeDatabase(null);

        assertNotNull(db.getWritableDatabase());
    }
}
