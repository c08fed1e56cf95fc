package ak.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import ak.im.sdk.manager.MessageManager;

/** alice records a voice message in her chat with bob: it goes up to the server, and bob's copy comes down to the same bytes. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {
    @Test
    public void aVoiceMessageReachesBobWithTheSameBytes() throws Exception {
        TwoAccounts two = new TwoAccounts();
        two.bob();
        two.aliceSignsIn();
        ChatActivity chat = two.aliceOpensChatWith("bob");
        File voice = File.createTempFile("voice", ".amr");
        byte[] recorded = new byte[700 * 1024];
        new java.util.Random(7).nextBytes(recorded);
        Files.write(voice.toPath(), recorded);
        chat.sendAudioMessage(voice.getAbsolutePath(), 3);

        Message got = two.bobGot.poll(60, TimeUnit.SECONDS);
        assertEquals("audio", MessageManager.getStringProperty(got, "message.prop.ctrl.msgtype"));
        assertArrayEquals(recorded, two.download(JSON.parseObject(got.getBody()).getString("key")));
    }
}
