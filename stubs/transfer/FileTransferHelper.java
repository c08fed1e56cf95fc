/*
 * Stand-in for the file upload of the old Qiniu upload SDK (not served). putFile sends the file at
 * a content or file uri, with the upload token, its key and the extra form fields, as one
 * multipart POST to the storage upload host, on a background thread; it reports progress while the
 * body is written and hands the host's JSON answer to onSuccess, any failure (no network, an
 * answer other than 2xx, a body that is not JSON) to onFailure.
 */
package transfer;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import org.json.JSONObject;

import upload.UploadListener;

public final class FileTransferHelper {

    /** The storage service's upload host. */
    public static volatile String uploadHost = "https://upload.qiniup.com";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private FileTransferHelper() {
    }

    public static void putFile(Context context, String token, String key, Uri uri, UploadParams extra,
                               UploadListener listener) {
        Thread worker = new Thread(() -> {
            try {
                JSONObject answer = upload(context, token, key, uri, extra, listener);
                listener.onSuccess(answer);
            } catch (Exception e) {
                listener.onFailure(e);
            }
        }, "file-upload");
        worker.start();
    }

    /** The same upload for a file on disk, as the SDK's context-less form takes it. */
    public static void putFile(String token, String key, java.io.File file, UploadParams extra,
                               UploadListener listener) {
        Thread worker = new Thread(() -> {
            try {
                listener.onSuccess(upload(null, token, key, Uri.fromFile(file), extra, listener));
            } catch (Exception e) {
                listener.onFailure(e);
            }
        }, "file-upload");
        worker.start();
    }

    private static JSONObject upload(Context context, String token, String key, Uri uri, UploadParams extra,
                                     UploadListener listener) throws Exception {
        long length = -1;
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            length = new java.io.File(uri.getPath()).length();
        }
        final long total = length;
        RequestBody file = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return total;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                InputStream in = context == null ? new java.io.FileInputStream(uri.getPath())
                        : context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                long written = 0;
                byte[] buffer = new byte[8192];
                try (InputStream source = in) {
                    int read;
                    while ((read = source.read(buffer)) != -1) {
                        sink.write(buffer, 0, read);
                        written += read;
                        listener.onProcess(written, total);
                    }
                }
            }
        };
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token == null ? "" : token);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        if (extra != null && extra.params != null) {
            for (Map.Entry<String, String> e : extra.params.entrySet()) {
                form.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        form.addFormDataPart("file", key == null ? "file" : key, file);
        Request.Builder request = new Request.Builder().url(uploadHost).post(form.build());
        if (extra != null && extra.headers != null) {
            for (Map.Entry<String, String> e : extra.headers.entrySet()) {
                request.header(e.getKey(), e.getValue());
            }
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("upload failed: " + response.code() + " " + body);
            }
            return new JSONObject(body);
        }
    }
}
