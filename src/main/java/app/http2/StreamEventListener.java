/*
 * Receives per-stream HTTP/2 events keyed by stream id: a reset with an okhttp ErrorCode, request
 * headers, header blocks flagged as the last one, and data frames read from a BufferedSource.
 * NO_OP is a shared stateless default.
 */
package app.http2;

import java.io.IOException;
import java.util.List;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okio.BufferedSource;

public interface StreamEventListener {
    void onReset(int streamId, ErrorCode errorCode);

    boolean onRequest(int streamId, List<Header> requestHeaders);

    boolean onHeaders(int streamId, List<Header> headerBlock, boolean last);

    /**
     * byteCount payload bytes are waiting on inputStream; an implementation must consume exactly
     * that many so the source stays aligned for the next frame.
     */
    boolean onData(int streamId, BufferedSource inputStream, int byteCount, boolean last) throws IOException;

    /**
     * Accepts every event; incoming data bytes are skipped.
     */
    StreamEventListener NO_OP = new StreamEventListener() {
        @Override
        public void onReset(int streamId, ErrorCode errorCode) {}

        @Override
        public boolean onRequest(int streamId, List<Header> requestHeaders) {
            return true;
        }

        @Override
        public boolean onHeaders(int streamId, List<Header> requestHeaders, boolean last) {
            return true;
        }

        @Override
        public boolean onData(int streamId, BufferedSource inputStream, int byteCount, boolean last) throws IOException {
            // okio's skip throws EOFException when the source runs out before byteCount bytes.
            inputStream.skip(byteCount);

            return true;
        }
    };
}
