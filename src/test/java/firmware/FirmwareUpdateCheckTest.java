/*
 * Follows a firmware update from the server's answer through to the key's digests. RequestResult
 * parses the upgrade JSON into UpdateInfo, and FirmwareDownloadThread fetches the file from a
 * local HTTP server and reports through a handler. HashUtils then checks the file's MD5, and
 * BaseABKey.getMD5 fills a FirmwareInfo with digests of two halves. Each step feeds the next, so
 * the URL and MD5 used later come from the parsed answer, not from the test's own variables.
 */
package firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import ak.crypto.HashUtils;
import ak.im.module.BaseABKey;
import ak.im.module.FirmwareInfo;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateCheckTest {

    /**
     * The key's settings screen path: the server's upgrade answer is read, the firmware file is
     * downloaded and checked against its MD5, and its two halves get the digests sent to the key.
     */
    @Test
    public void newFirmwareIsReadDownloadedAndChecked() throws Exception {
        byte[] firmware = new byte[1001];
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) i;
        // The %032x format keeps leading zeros, so the hex MD5 is always 32 digits long.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(firmware)));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler declares the length before writing and closes the exchange afterwards, so
        // the download receives all 1001 bytes.
        server.createContext("/fw.bin", ex -> {
            ex.sendResponseHeaders(200, firmware.length);
            ex.getResponseBody().write(firmware);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/fw.bin";
        // info is itself a JSON document quoted as a string by JSONObject.quote, so parseJson must
        // read it as a nested document.
        String answer = "{\"result_code\":0,\"description\":\"ok\",\"info\":"
                + org.json.JSONObject.quote("{\"md5\":\"" + md5 + "\",\"version\":\"2.1\",\"firmware_url\":\"" + url
                + "\",\"create_date\":1700000000}") + "}";
        UpdateInfo info = RequestResult.parseJson(answer).getInfo();
        assertEquals("2.1", info.getVersion());
        // A nonzero result code with no info yields a null UpdateInfo.
        assertNull(RequestResult.parseJson("{\"result_code\":1,\"description\":\"latest\"}").getInfo());

        File saved = File.createTempFile("firmware", ".bin");
        // done[0] records that the listener ran at all, and done[1] holds the success flag it
        // received.
        boolean[] done = new boolean[2];
        FirmwareDownloadThread thread = new FirmwareDownloadThread(info.getUrl(), saved.getPath());
        thread.setHandler(new Handler(Looper.getMainLooper()));
        thread.setOnDownloadCompleteListener(success -> { done[0] = true; done[1] = success; });
        thread.start();
        // join waits up to ten seconds for the download. The listener is expected through the
        // main-looper handler, so the looper is idled before done is checked.
        thread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        // The server is stopped only after the download and the looper idle, so the file stays
        // reachable for the whole transfer.
        server.stop(0);
        assertTrue(done[0] && done[1]);
        assertTrue(HashUtils.checkMD5(info.getMd5(), saved));

        FirmwareInfo fw = new FirmwareInfo();
        fw.setFilePath(saved.getPath());
        BaseABKey.getMD5(fw);
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // With 1001 bytes, the halves checked are bytes 0 to 499 and 500 to 999, so the last byte,
        // index 1000, is in neither digest.
        assertArrayEquals(digest.digest(Arrays.copyOfRange(firmware, 0, 500)), fw.getMd5A());
        assertArrayEquals(digest.digest(Arrays.copyOfRange(firmware, 500, 1000)), fw.getMd5B());
        saved.delete();
    }
}
