/*
 * Drives two Retrofit interfaces against a MockWebServer, each test queueing one canned response
 * before it makes its call. The download test sends the body through DownloadNameInterceptor,
 * which must report the Content-Disposition file name and the byte counts to a
 * FileReceiveListener. The QR test checks that the Gson converter maps the qr_code field and that
 * the map argument becomes a query parameter on a POST. The server is shut down after each test,
 * so no port stays bound between tests.
 */
package app.net2;

import static org.junit.Assert.assertEquals;

import app.handler.FileReceiveListener;

import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

@RunWith(RobolectricTestRunner.class)
public class DownloadApiTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Aims the client at the server's root URL with the RxJava2 call adapter and the Gson
     * converter, so interface methods return Observables and JSON bodies map to objects.
     */
    private Retrofit retrofit(OkHttpClient client) {
        return new Retrofit.Builder().baseUrl(server.url("/")).client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    @Test
    public void downloadReportsFileNameAndProgress() throws Exception {
        server.enqueue(new MockResponse().setBody("hello")
                .setHeader("Content-Disposition", "attachment; filename=\"a.txt\""));
        String url = server.url("/files/1").toString();
        // One-element arrays serve as holders that the anonymous listener can write into, since an
        // inner class may only capture effectively final locals.
        final String[] name = new String[1];
        final long[] progress = new long[2];
        FileReceiveListener listener = new FileReceiveListener() {
            public void receiveFileName(String n) { name[0] = n; }
            public boolean onRecvProgress(long cur, long total, String jid) {
                progress[0] = cur;
                progress[1] = total;
                return true;
            }
            public void onRecvResult(boolean succ, String path, String n) { }
        };
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DownloadNameInterceptor(listener, url, "default.bin")).build();

        // Read in the chain, as DownloadClient does: the call is cancelled once the first item is taken.
        String body = retrofit(client).create(DownloadApi.class).downloadFile(url)
                .map(ResponseBody::string).blockingFirst();

        assertEquals("hello", body);
        assertEquals("a.txt", name[0]);
        // The body "hello" is five bytes, so both the current and the total count read 5 once the
        // whole body has been consumed.
        assertEquals(5, progress[0]);
        assertEquals(5, progress[1]);
    }

    @Test
    public void qrCodeIsParsedWithTheAppsGsonConverter() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"qr_code\":\"akey://u/alice\"}"));

        QrCodeApi.QrCodeResult result = retrofit(new OkHttpClient()).create(QrCodeApi.class)
                .getQRCode(Collections.singletonMap("user", "alice")).blockingFirst();

        assertEquals("akey://u/alice", result.qrCode);
        // takeRequest hands back the request the server recorded, so its method and path can be
        // checked after the call.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The single map entry arrives as a query string on the path, not in a request body.
        assertEquals("/app/get_qr_code?user=alice", request.getPath());
    }
}
