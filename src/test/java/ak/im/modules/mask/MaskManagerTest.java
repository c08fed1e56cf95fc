package ak.im.modules.mask;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.application.AKApplication;
import ak.im.ui.activity.SignedIn;

@RunWith(RobolectricTestRunner.class)
public class MaskManagerTest {

    /** The weather disguise is chosen: the next launch still opens a disguise, the calculator this app has. */
    @Test
    public void launchAfterChoosingWeatherOpensTheDisguise() throws Exception {
        SignedIn.start();
        MaskManager mask = MaskManager.Companion.getInstance();
        mask.setMaskApp(MaskManager.MASK_APP_NAME_EX);
        mask.init(RuntimeEnvironment.getApplication(), (AKApplication) RuntimeEnvironment.getApplication());
        assertTrue(mask.enterApp());
    }
}
