/*
 * Wraps a zip entry stream so that every byte read is fed into the unzip engine's CRC. Closing the
 * stream checks the accumulated CRC unless told to skip the check. Reads and skips pass through to
 * the wrapped stream. A ZipException from the check is rethrown as an IOException carrying its
 * message.
 */
package net.lingala.zip4j.io;

import java.io.IOException;
import java.io.InputStream;

import net.lingala.zip4j.exception.ZipException;

public class CrcInputStream extends InputStream {
    private BaseInputStream entryInputStream;

    public CrcInputStream(BaseInputStream entryInputStream) {
        this.entryInputStream = entryInputStream;
    }

    @Override
    public int available() throws IOException {
        return entryInputStream.available();
    }

    @Override
    public void close() throws IOException {
        close(false);
    }

    @Override
    public int read() throws IOException {
        // Only real bytes update the CRC; the -1 returned at end of stream does not.
        int incomingByte = entryInputStream.read();
        if (incomingByte != -1) {
            entryInputStream.getUnzipEngine().updateCRC(incomingByte);
        }
        return incomingByte;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skipped bytes pass straight through and are never added to the CRC.
        return entryInputStream.skip(n);
    }

    /**
     * The wrapped stream is closed first. The CRC is then checked only when skipCRCCheck is false
     * and an engine exists.
     */
    public void close(boolean skipCRCCheck) throws IOException {
        try {
            entryInputStream.close();

            if (!skipCRCCheck && entryInputStream.getUnzipEngine() != null) {
                entryInputStream.getUnzipEngine().checkCRC();
            }
        } catch (ZipException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public int read(byte[] buff) throws IOException {
        return read(buff, 0, buff.length);
    }

    @Override
    public int read(byte[] buff, int offset, int len) throws IOException {
        int readLen = entryInputStream.read(buff, offset, len);
        // Only the readLen bytes starting at offset are added. A result of 0 or -1 leaves the CRC
        // unchanged.
        if (readLen > 0 && entryInputStream.getUnzipEngine() != null) {
            entryInputStream.getUnzipEngine().updateCRC(buff, offset, readLen);
        }
        return readLen;
    }
}
