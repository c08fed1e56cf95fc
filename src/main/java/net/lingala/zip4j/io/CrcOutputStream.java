/*
 * A DeflaterOutputStream that runs every written byte through the inherited CRC and byte counter
 * before the normal write. All write overloads funnel into the array form, so each byte is counted
 * once.
 */
package net.lingala.zip4j.io;

import java.io.IOException;
import java.io.OutputStream;

import net.lingala.zip4j.model.ZipModel;

public class CrcOutputStream extends DeflaterOutputStream {
    public CrcOutputStream(OutputStream outputSteam) {
        this(outputSteam, null);
    }

    @Override
    public void write(int b) throws IOException {
        this.write(new byte[]{(byte) b}, 0, 1);
    }

    public CrcOutputStream(OutputStream outputstream, ZipModel zipparameters) {
        super(outputstream, zipparameters);
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The CRC and the count are updated with the uncompressed input before it reaches the
        // parent write.
        crc.update(b, off, len);
        updateTotalBytesRead(len);

        super.write(b, off, len);
    }
}
