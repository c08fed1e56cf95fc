/*
 * Request body that streams a whole file from its start while reporting progress. Its declared
 * length and content type come from a wrapped RequestBody.
 */
package app.net2;

import ak.im.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

public class FileRequestBody<T> extends RequestBody {
    long offset;
    File file;
    private RequestBody body;
    private ResponseCallback<T> listener;
    MediaType mediaType;

    public FileRequestBody(RequestBody body, ResponseCallback<T> listener, long currentSaveOffset, MediaType mediaType, File file) {
        this.offset = currentSaveOffset;
        this.file = file;
        this.body = body;
        this.mediaType = mediaType;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        Log.i("FileRequestBody"," check leng:"+file.length()+","+body.contentLength());
        // The declared length is the wrapped body's, not the file's; the log line prints both
        // values for comparison.
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.buffer(Okio.source(new FileInputStream(file)));
            long total = 0;
            long fileLength = file.length();
            try {
                // Reads up to 2048 bytes at a time until end of file, flushing after each read so
                // bytes go out as they are read. Progress is bytes so far against the file length,
                // so a 5,000-byte file reports 2048, 4096 and 5000.
                for (long read; (read = source.read(sink.buffer(), 2048)) != -1; ) {
                    total += read;
                    sink.flush();
                    if(listener != null){
                        listener.onLoading(fileLength, total);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            Util.closeQuietly(source);
        }
    }
}
