package com.view.askey.api;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ASKeyWrapperTest {

    /** The TF-card key passes no key name to the cloud checks; with no server to ask they answer false. */
    @Test
    public void cloudChecksTakeNoKeyName() {
        ASKeyWrapper wrapper = ASKeyWrapper.getInstance();
        assertFalse(wrapper.cloudAKeyBinded(null, "sn"));
        assertFalse(wrapper.cloudAKeySerialMatch(null, "sn"));
        assertFalse(wrapper.cloudAKeyActivate(null, "000000"));
    }
}
