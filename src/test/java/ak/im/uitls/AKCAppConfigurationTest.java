/*
 * Checks that AKCAppConfiguration reads its switches from the shared config map and falls back to
 * defaults when a key is absent. It also checks that it copes with the value types that JSON
 * parsing leaves, such as doubles and text.
 */
package ak.im.uitls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AKCAppConfigurationTest {

    /**
     * The map belongs to the shared instance, so clearing it stops values put here from reaching
     * other tests.
     */
    @After
    public void clear() {
        AKCAppConfiguration.instance.config.clear();
    }

    /** Switches come from the loaded configuration (JSON numbers and text included), else defaults. */
    @Test
    public void switchesFollowLoadedConfigurationElseDefaults() {
        // With the map empty, the defaults apply: a limit of 9 and no banned names.
        assertEquals(9, AKCAppConfiguration.instance.imgMsgMultiLimit());
        assertFalse(AKCAppConfiguration.instance.isNickBan("Admin Bob"));

        // A JSON number arrives as a Double, and 20.0 must come back as the int 20.
        AKCAppConfiguration.instance.config.put("imgMsgMultiLimit", 20.0);
        // A boolean stored as the text "true" must still read as true.
        AKCAppConfiguration.instance.config.put("canProxy", "true");
        AKCAppConfiguration.instance.config.put("nickBan", Arrays.asList("admin"));

        assertEquals(20, AKCAppConfiguration.instance.imgMsgMultiLimit());
        assertTrue(AKCAppConfiguration.instance.canProxy());
        // The ban list entry "admin" matches a name beginning "Admin" whatever the case, but not a
        // name that lacks the word.
        assertTrue(AKCAppConfiguration.instance.isNickBan("Admin Bob"));
        assertFalse(AKCAppConfiguration.instance.isNickBan("Bob"));
    }
}
