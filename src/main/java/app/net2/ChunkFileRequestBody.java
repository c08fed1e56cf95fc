/*
 * Streams one chunk of a file as an OkHttp request body, starting at a saved byte offset, so a
 * large upload can be split and resumed. The constructor fixes the chunk length from the file
 * size. writeTo then copies at most that many bytes from the offset and reports absolute progress
 * to the listener.
 */
package app.net2;

import ak.im.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

/**
 * 支持分段上传的body class
 */
public class ChunkFileRequestBody extends RequestBody {
    private final long contentLength;
    private final ResponseCallback listener;

    private final long offset;
    private final File file;
    private final boolean resumable;
    private final String mediaType;
    /**
     * For a 10,000-byte file at offset 8,000 with a chunk size of 4,096, the length is min(4096,
     * 2000) = 2000; an offset past the end gives 0 and nothing is sent.
     */
    public ChunkFileRequestBody(File file, long currentSaveOffset, long defaultChunkSize, boolean resumable, String mediaType, ResponseCallback listener) {
        // The declared length is the chunk size, or the bytes left in the file if fewer, and
        // writeTo sends at most this many bytes.
        this.contentLength = Math.max(0L, Math.min(defaultChunkSize, file.length() - currentSaveOffset));
        this.offset = currentSaveOffset;
        this.file = file;
        this.resumable = resumable;
        this.mediaType = mediaType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        RandomAccessFile accessFile = null;
        Source source = null;
        try {
            try {
                accessFile = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            }
            // The stream is built on the RandomAccessFile's descriptor, so both share one file
            // position, and the seek below sets where the stream starts reading.
            source = Okio.buffer(Okio.source(new FileInputStream(accessFile.getFD())));
            accessFile.seek(offset);
            long total = 0;
            long fileLength = file.length();
            Log.i("ChunkFileRequestBody","check current offset:"+offset);
            long maxCount = 2048;
            try {
                // Each read takes at most 2048 bytes and never more than what is left, so a
                // 5,000-byte chunk is read as 2048, 2048 and 904.
                long readCount = Math.min(maxCount, contentLength - total);
                for (long read; total < contentLength && (read = source.read(sink.buffer(),readCount)) != -1; ) {
                    total += read;
                    sink.flush();
                    readCount = Math.min(maxCount,contentLength-total);
                    if(listener != null){
                        // Progress is the absolute position in the file: at offset 4,000 in a
                        // 10,000-byte file, the first 2048 bytes report 6,048 of 10,000.
                        listener.onLoading(fileLength, offset + total);
                    }
                }
                accessFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            Util.closeQuietly(source);
        }
    }
}
