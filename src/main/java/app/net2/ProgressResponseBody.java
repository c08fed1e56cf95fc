/*
 * Wraps a download body so that each read from its source reports the bytes read so far and the
 * total length to the listener. The length is the body's own, or the Content-Length passed in when
 * the body reports -1. Progress is reported only when that length is positive.
 */
package app.net2;

import android.text.TextUtils;

import app.handler.FileReceiveListener;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * 下载的包装body
 */
public class ProgressResponseBody extends ResponseBody {

    private ResponseBody responseBody;
    private FileReceiveListener listener;
    private String downloadUrl;
    private BufferedSource bufferedSource;
    private long fallbackLength;
    private String TAG = "DownloadProgressResponseBody";
    public ProgressResponseBody(ResponseBody responseBody, FileReceiveListener listener, String downloadUrl, String fallbackLength) {
        this.responseBody = responseBody;
        this.listener = listener;
        this.downloadUrl = downloadUrl;
        if (!TextUtils.isEmpty(fallbackLength)) {
            try {
                // A value that does not parse leaves the fallback at 0, so progress is skipped
                // whenever the body's own length is also unknown.
                this.fallbackLength = Long.parseLong(fallbackLength);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private Source wrapSource(BufferedSource source){
        return new ForwardingSource(source){
            public long totalRead = 0;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long readCount = super.read(sink, byteCount);
                // End of stream returns -1, which adds nothing, so the last call reports the final
                // total again; a 1000-byte body read as 400 and 600 reports 400, 1000 and 1000.
                totalRead += readCount!=-1?readCount:0;
                if(listener!=null){
                    long contentLen = contentLength();
                    if(contentLen == -1){
                        contentLen = fallbackLength;
                    }
                    if(contentLen>0) {
                        listener.onRecvProgress(totalRead, contentLen, downloadUrl);
                    }
                }
                return readCount;
            }
        };
    }

    @Override
    public long contentLength() {
        return responseBody == null ? -1 : responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody == null ? null : responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is created once and then reused, so every caller shares one byte
        // count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }
}
