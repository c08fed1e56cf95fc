/*
 * Drives a USB key through Android's host API using mass-storage style bulk transfers. Each
 * operation sends a 31-byte command wrapper on the OUT endpoint, optionally a data phase on either
 * endpoint, then reads a 13-byte status wrapper whose byte 12 is zero on success. Static helpers
 * find attached devices by vendor and product id and wrap each one in an instance. startCommand
 * must then open the device and claim its first interface, since every data command first checks
 * that the connection, interface and both endpoints are set. The file methods round-trip data
 * through the key in 16384-byte chunks: switch mode, write every chunk to consecutive sector
 * offsets, switch the other mode, then read the same sectors back.
 */
package ak.im.module;

import ak.im.utils.Log;
import ak.im.utils.TimeUtils;
import ak.im.utils.StringUtils;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcel;
import android.os.Parcelable;

import app.res.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AUKey extends AKey {
    /**
     * Matched together against each attached device's vendor and product ids in getDeviceList; a
     * device is kept only when both match.
     */
    private static final int PID = 0x15;
    private static final int VID = 41;
    public static final int CTRL_CMDDIR_FROM_HOST = 0x00;
    public static final int CTRL_CMDDIR_TO_HOST = 0x80;
    public static final int CTRL_CMDCODE_IDKEY_GENERATE = 0x01;
    public static final int CTRL_CMDCODE_SET_ID = 0x02;
    public static final int CTRL_CMDCODE_SET_ENCRYPTION = 0x03;
    public static final int CTRL_CMDCODE_SET_DECRYPTION = 0x04;
    public static final int CTRL_CMDCODE_DATA_READ = 0x05;
    public static final int CTRL_CMDCODE_IDKEY_STORE = 0x06;
    public static final int CTRL_CMDCODE_SET_PUBLIC_KEY = 0x07;
    public static final int CTRL_CMDCODE_READ_STATUS = 0x08;
    public static final int CTRL_CMDCODE_READ_SN = 0x09;
    public static final int CTRL_CMDCODE_USER_IDENTIFY_SETUP = 0x0a;
    public static final int CTRL_CMDCODE_USER_IDENTIFY = 0x0b;
    public static final int CTRL_CMDCODE_USER_IDENTIFY_CHANGE = 0x0c;
    public static final int CTRL_CMDCODE_USER_IDENTIFY_INIT = 0x0d;
    public static final int CTRL_CMDCODE_DATA_ENCRYPTION = 0x0e;
    public static final int CTRL_CMDCODE_DATA_DECRYPTION = 0x0f;
    public static final int DATA_CMDCODE_WRITE_MASS = 0x56;
    public static final int DATA_CMDCODE_READ_MASS  = 0x57;
    public static final String TAG="AUKey";
    /**
     * Chunk size of the file methods: 16384 bytes is 32 sectors of AUKEY_SECTOR_LEN, so each chunk
     * advances the sector offset by 32.
     */
    public static final int AUKEY_DATA_MTU = 1024*16;
    /**
     * Unit of every length in the command wrappers; byte counts are divided by it to get sector
     * counts and multiplied by it to get transfer lengths.
     */
    public static final int AUKEY_SECTOR_LEN = 512;
    public static final int AUKEY_DATA_BLOCK_LEN = 1024;
    /**
     * Upper bound checked by dateEncrypt and dateDecrypt; longer inputs are refused before any USB
     * traffic.
     */
    public static final int MESSAGE_MAX_LEN = AUKEY_DATA_BLOCK_LEN;
    private UsbDevice device;
    /**
     * Tag placed in each command wrapper. It is seeded from the current time truncated to int and
     * incremented before every wrapper is built, so consecutive commands on one instance carry
     * different tags.
     */
    public int mCbwTag=0;
    private UsbInterface mUsbInterface;
    /**
     * Null until startCommand opens the device; checkConfig refuses commands while it or any
     * endpoint is null.
     */
    private UsbDeviceConnection mConnection;
    /**
     * Both endpoints come from interface 0 in startCommand: endpoint 0 serves every device-to-host
     * read and endpoint 1 every host-to-device write.
     */
    private UsbEndpoint mInEndpoint;
    private UsbEndpoint mOutEndpoint;

    /**
     * Wraps a device found by scanning. The device name becomes the path, and the key starts
     * detached until scanDevice marks it attached.
     */
    public AUKey(UsbDevice device){
        mCbwTag = (int) TimeUtils.getCurDateLong();
        this.device = device;
        this.path=device.getDeviceName();
        this.type="akey.usb";
        this.status="detached";
    }
    /**
     * Leaves device null, so checkConfig fails and the data commands return false or null until a
     * device is present.
     */
    public AUKey(){
        mCbwTag=(int) TimeUtils.getCurDateLong();
        this.type="akey.usb";
        this.status="detached";
    }

    /**
     * Reads the superclass fields first and the device second, the same order writeToParcel writes
     * them; changing one order without the other misaligns the parcel.
     */
    protected AUKey(Parcel in) {
        super(in);
        device=in.readParcelable(UsbDevice.class.getClassLoader());
    }

    /**
     * Android's Parcelable contract needs this field; it rebuilds instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AUKey> CREATOR = new Parcelable.Creator<AUKey>() {
        @Override
        public AUKey createFromParcel(Parcel in) {
            return new AUKey(in);
        }

        @Override
        public AUKey[] newArray(int size) {
            return new AUKey[size];
        }
    };

    /**
     * Returns a new array with the first four bytes in reverse order, e.g. 01 02 03 04 becomes 04
     * 03 02 01; getDeviceSN applies it to each 4-byte word.
     */
    private byte[] swapDword(byte[] by) {
        byte[] res=new byte[4];
        res[0]=by[3];
        res[1]=by[2];
        res[2]=by[1];
        res[3]=by[0];
        return res;
    }

    /**
     * Keeps reading until the buffer is full or the stream ends, because one read may return fewer
     * bytes. So every chunk but the last is full, and the result is 0 only at end of file.
     */
    private static int readChunk(FileInputStream fis, byte[] buf) throws IOException {
        int total = 0;
        while (total < buf.length) {
            int n = fis.read(buf, total, buf.length - total);
            if (n == -1) break;
            total += n;
        }
        return total;
    }

    /**
     * Sends a user-identity command chosen by bindMode and succeeds only when a full status
     * wrapper arrives with status 0. Modes 0, 1 and 3 send one 512-byte sector holding the name
     * and then the id. Mode 2 sends two sectors: name plus id, then name plus userKey. Mode 4
     * returns true with no device traffic. Unlike the data commands, it does not call checkConfig.
     */
    @Override
    public boolean binding(int bindMode, String userName, String id, String userKey) {
        // The encoded username must fit in 128 bytes, or the copy throws; unused tail bytes stay
        // zero.
        byte[] userNameBytes = new byte[128];
        byte[] userNameTmp=userName.getBytes();
        System.arraycopy(userNameTmp, 0, userNameBytes, 0, userName.getBytes().length);
        byte[] userIdBytes = new byte[16];
        byte[] userKeyBytes = new byte[16];
        // dataBytes is always two sectors long, but only cmdLen bytes of it are sent, so
        // one-sector modes send just bytes 0 to 511.
        byte[] dataBytes = new byte[512 * 2];
        byte[] tmp=new byte[512];
        byte[] cmd=null;
        int cmdLen = 512;
        byte[] csw = new byte[13];
        switch (bindMode){
            case 1:
                cmdLen = 512;
                cmd=generateControlCBW(CTRL_CMDCODE_USER_IDENTIFY, cmdLen / 512, CTRL_CMDDIR_FROM_HOST);
                // Copies as many bytes as id has characters into the 16-byte field, so id must be
                // at most 16 characters and its encoding at least that long.
                System.arraycopy(id.getBytes(), 0, userIdBytes, 0, id.length());
                System.arraycopy(userNameBytes, 0, dataBytes, 0, 128);
                System.arraycopy(userIdBytes, 0, dataBytes, 128, 16);
                break;
            case 2:
                // Both sectors are built in tmp: bytes 0 to 511 get name and id, then tmp's bytes
                // 128 to 143 are overwritten with userKey to form bytes 512 to 1023.
                cmdLen=512*2;
                cmd=generateControlCBW(CTRL_CMDCODE_USER_IDENTIFY_CHANGE, cmdLen / 512, CTRL_CMDDIR_FROM_HOST);
                System.arraycopy(id.getBytes(), 0, userIdBytes, 0, id.length());
                System.arraycopy(userKey.getBytes(),0,userKeyBytes,0,userKey.length());
                System.arraycopy(userNameBytes, 0, tmp, 0, 128);
                System.arraycopy(userIdBytes, 0, tmp, 128, 16);
                System.arraycopy(tmp, 0, dataBytes, 0, 512);
                System.arraycopy(userNameBytes, 0, tmp, 0, 128);
                System.arraycopy(userKeyBytes, 0, tmp, 128, 16);
                System.arraycopy(tmp, 0, dataBytes, 512, 512);
                break;
            case 0:
                cmdLen = 512;
                cmd=generateControlCBW(CTRL_CMDCODE_USER_IDENTIFY_SETUP, cmdLen / 512, CTRL_CMDDIR_FROM_HOST);
                System.arraycopy(id.getBytes(), 0, userIdBytes, 0, id.length());
                System.arraycopy(userNameBytes, 0, dataBytes, 0, 128);
                System.arraycopy(userIdBytes, 0, dataBytes, 128, 16);
                break;
            case 3:
                cmdLen = 512;
                cmd=generateControlCBW(CTRL_CMDCODE_USER_IDENTIFY_INIT, cmdLen / 512, CTRL_CMDDIR_FROM_HOST);
                System.arraycopy(id.getBytes(), 0, userIdBytes, 0, id.length());
                System.arraycopy(userNameBytes, 0, dataBytes, 0, 128);
                System.arraycopy(userIdBytes, 0, dataBytes, 128, 16);
                break;
            case 4:
                return true;
            default:
                break;
        }
        int timeout=3000;
        // The wrapper goes out first, then the payload, then the status read. Only the status
        // read's length is checked.
        mConnection.bulkTransfer(mOutEndpoint, cmd, cmd.length, timeout);
        mConnection.bulkTransfer(mOutEndpoint, dataBytes, cmdLen, timeout);
        if (mConnection.bulkTransfer(mInEndpoint, csw, 13, timeout) != 13) return false;
        Log.i(TAG, "csw: \r\n" + StringUtils.printableBytes(csw));

        // Byte 12 of the status wrapper is the status; zero means the command passed.
        return csw[12]==0;
    }

    /**
     * True only once startCommand has set the connection, interface and both endpoints and a
     * device is present.
     */
    public boolean checkConfig() {
        return (device!=null)&&(mConnection!=null)
                &&(mUsbInterface!=null)
                &&(mInEndpoint!=null)
                &&(mOutEndpoint !=null);
    }

    /**
     * Sends encr with the data-decryption command and returns whether the status is 0; nothing is
     * read back here. The sector count is the floor of length/512, e.g. 1024 bytes declare 2
     * sectors and 700 bytes declare 1.
     */
    protected boolean dateDecrypt(byte[] encr) {
        Log.i(TAG, "dateDecrypt " + " by thread " + Thread.currentThread().getId());
        if(encr.length>MESSAGE_MAX_LEN){
            Log.w(TAG,"the encr length "+encr.length+" is large than MESSAGE_MAX_LEN");
            return false;
        }
        if(!checkConfig()) {
            Log.w(TAG, "config invalid");
            return false;
        }
        byte[] cbwcb = generateControlCBW(CTRL_CMDCODE_DATA_DECRYPTION, encr.length / 512, CTRL_CMDDIR_FROM_HOST);
        byte[] plain = encr;
        byte[] csw = new byte[13];
        mConnection.bulkTransfer(mOutEndpoint, cbwcb, cbwcb.length, 3000);
        mConnection.bulkTransfer(mOutEndpoint, plain, plain.length, 3000);
        if (mConnection.bulkTransfer(mInEndpoint, csw, 13, 3000) != 13) return false;
        Log.i(TAG, "csw: \r\n" + StringUtils.printableBytes(csw));
        return csw[12]==0;

    }

    /**
     * Mirror of dateDecrypt with the data-encryption command. It rejects inputs over
     * MESSAGE_MAX_LEN, sends plain as the payload and returns whether the status is 0.
     */
    protected boolean dateEncrypt(byte[] plain) {
        Log.i(TAG, "dateEncrypt " + " by thread " + Thread.currentThread().getId());
        if(plain.length>MESSAGE_MAX_LEN){
            Log.w(TAG,"the plain length "+plain.length+" is large than MESSAGE_MAX_LEN");
            return false;
        }
        if(!checkConfig()) {
            Log.w(TAG, "config invalid");
            return false;
        }
        byte[] cbwcb = generateControlCBW(CTRL_CMDCODE_DATA_ENCRYPTION, plain.length / 512, CTRL_CMDDIR_FROM_HOST);
        byte[] encr = plain;
        byte[] csw = new byte[13];
        mConnection.bulkTransfer(mOutEndpoint, cbwcb, cbwcb.length, 3000);
        mConnection.bulkTransfer(mOutEndpoint, encr, encr.length, 3000);
        if (mConnection.bulkTransfer(mInEndpoint, csw, 13, 3000) != 13) return false;
        Log.i(TAG, "csw: \r\n" + StringUtils.printableBytes(csw));
        return csw[12]==0;
    }

    /**
     * Requests readLen bytes with the data-read command. The data phase gets 10 seconds, longer
     * than the 3 seconds used for wrapper exchanges. The status is only logged, so the buffer is
     * returned even when the command fails.
     */
    protected byte[] dateRead(int readLen) {
        Log.i(TAG, "dateRead " + " by thread " + Thread.currentThread().getId());
        if(!checkConfig()) {
            Log.w(TAG, "config invalid");
            return null;
        }
        byte[] cbwcb = generateControlCBW(CTRL_CMDCODE_DATA_READ, readLen / 512, CTRL_CMDDIR_TO_HOST);
        byte[] data = new byte[readLen];
        byte[] csw = new byte[13];
        mConnection.bulkTransfer(mOutEndpoint, cbwcb, cbwcb.length, 3000);
        mConnection.bulkTransfer(mInEndpoint, data, data.length, 10000);
        mConnection.bulkTransfer(mInEndpoint, csw, 13, 3000);
        Log.i(TAG, "csw: \r\n" + StringUtils.printableBytes(csw));
        return data;

    }

    /**
     * Sends SET_DECRYPTION, writes each 16384-byte chunk of the input to sector offsets 0, 32, 64
     * and so on, then sends SET_ENCRYPTION and reads the same sectors back in order into the
     * output. Output is trimmed to the input length. For a 20000-byte file, two chunks go to
     * offsets 0 and 32; readback writes 16384 bytes, then min(16384, 3616) = 3616, for 20000 in
     * all.
     */
    @Override
    public synchronized boolean fileDecrypt(String encrFilePath, String plainFilePath) {
        Log.i(TAG, "Decrypt encr file = " + encrFilePath + ", plain file = " + plainFilePath + " by thread " + Thread.currentThread().getId());
        File plainFile = new File(plainFilePath);
        File encrFile = new File(encrFilePath);
        FileInputStream fis = null;
        FileOutputStream fos=null;
        // Both streams are opened before any device command, so a missing input returns false
        // without touching the key.
        try {
            fis = new FileInputStream(encrFile);
            fos=new FileOutputStream(plainFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        long fileSize=encrFile.length();
        long totalFinished=0;
        int mtuSize=AUKEY_DATA_MTU;
        int mOffsetLBA=0;
        byte[] fileData=new byte[mtuSize];

        try {
            // The key is switched to one mode before all writes and to the other before all reads;
            // the method depends on that order.
            setDecypt();
            mOffsetLBA = 0;
            long totalRead = 0;
            int readLen;
            while ((readLen = readChunk(fis, fileData)) > 0) {
                // Zero-pads a short final chunk so every write is a full 32 sectors, e.g. a
                // 3616-byte tail gets 12768 zero bytes.
                Arrays.fill(fileData, readLen, mtuSize, (byte) 0);
                writeMass(fileData,mOffsetLBA);
                mOffsetLBA += mtuSize/AUKEY_SECTOR_LEN;
                // Counts real input bytes only; this later caps the output length.
                totalRead += readLen;
            }
            setEncypt();
            byte[] readData = null;
            int mOffset = 0;
            // Reads back exactly as many sectors as were written, starting at 0. An empty input
            // writes and reads nothing and leaves an empty output file, though both mode commands
            // are still sent.
            while (mOffset < mOffsetLBA) {
                readData = readMass(mtuSize, mOffset);
                mOffset += mtuSize/AUKEY_SECTOR_LEN;
                // Caps each write at the bytes still owed, which drops the padding added to the
                // final chunk.
                int writeLen = (int) Math.min(readData.length, totalRead - totalFinished);
                fos.write(readData, 0, writeLen);
                totalFinished += writeLen;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Flushes fos before closing it. A failure here returns false even after a complete
            // transfer.
            try {
                fis.close();
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        Log.i(TAG, "file Decrypt: src len = " + fileSize + ", tgt len = " + totalFinished);
        return true;
    }

    /**
     * Same round trip with the modes swapped: SET_ENCRYPTION before the writes, SET_DECRYPTION
     * before the reads. Unlike fileDecrypt, every chunk read back is written whole, so the output
     * is the input rounded up to a multiple of 16384; a 20000-byte file yields 32768 bytes.
     */
    @Override
    public synchronized boolean fileEncrypt(String plainFilePath, String encrFilePath) {
        Log.i(TAG, "fileEncrypt src plain file = " + plainFilePath + ", encr file = " + encrFilePath +
                " by thread " + Thread.currentThread().getId());
        File plainFile = new File(plainFilePath);
        File encrFile = new File(encrFilePath);
        FileInputStream fis = null;
        FileOutputStream fos=null;
        try {
            fis = new FileInputStream(plainFile);
            fos=new FileOutputStream(encrFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        long totalFinished = 0;
        int mtuSize=AUKEY_DATA_MTU;
        byte[] fileData = new byte[mtuSize];
        int mOffsetLBA=0;
        long fileSize=plainFile.length();
        try {
            setEncypt();
            mOffsetLBA = 0;
            int readLen;
            while ((readLen = readChunk(fis, fileData)) > 0) {
                Arrays.fill(fileData, readLen, mtuSize, (byte) 0);
                writeMass(fileData,mOffsetLBA);
                mOffsetLBA += mtuSize/AUKEY_SECTOR_LEN;
                // Counts whole chunks rather than input bytes, so the logged target length equals
                // the output size, 32768 for a 20000-byte input.
                totalFinished += mtuSize;
            }
            setDecypt();
            int mOffset = 0;
            byte[] readData = null;
            while (mOffset < mOffsetLBA) {
                readData = readMass(mtuSize,mOffset);
                mOffset += mtuSize/AUKEY_SECTOR_LEN;
                // Writes the whole readback buffer, including the padding sectors of the final
                // chunk.
                fos.write(readData, 0, readData.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                fis.close();
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        Log.i(TAG, "file Encrypt: src len = " + fileSize + ", tgt len = " + totalFinished);
        return true;
    }

    /**
     * Requests one sector with the id-key generation command and returns the 512-byte buffer. The
     * status is only logged, so callers get the buffer even when the command failed.
     */
    @Override
    public synchronized byte[] generateIdKey(String mnemonics) {
        Log.i(TAG, "generateIdKey " + " by thread " + Thread.currentThread().getId());
        if(!checkConfig()) {
            Log.w(TAG, "config invalid");
            return null;
        }
        /*generate cbw*/
        byte[] cbwcb = generateControlCBW(CTRL_CMDCODE_IDKEY_GENERATE, 1, CTRL_CMDDIR_TO_HOST);
        byte[] result = new byte[512];
        byte[] csw = new byte[13];
        mConnection.bulkTransfer(mOutEndpoint, cbwcb, cbwcb.length, 3000);
        mConnection.bulkTransfer(mInEndpoint, result, result.length, 10000);
        mConnection.bulkTransfer(mInEndpoint, csw, 13, 3000);
        Log.i(TAG, "csw: \r\n" + StringUtils.printableBytes(csw));
        return result;
    }

    public UsbDevice getDevice() {
        return device;
    }

    /**
     * Reads one 512-byte sector with the serial-number command and derives a 16-byte result from
     * its first 32 bytes.
     */
    @Override
    public byte[] getDeviceSN() {
        Log.i(TAG, "getDeviceSN" + " by thread " + Thread.currentThread().getId());
        if(!checkConfig()) {
            Log.w(TAG, "config invalid");
            return null;
        }
        /*generate cbw*/
        byte[] cbwcb = generateControlCBW(CTRL_CMDCODE_READ_SN, 1, CTRL_CMDDIR_TO_HOST);
        byte[] result = new byte[512];
        byte[] csw = new byte[13];
        mConnection.bulkTransfer(mOutEndpoint, cbwcb, cbwcb.length, 3000);
        mConnection.bulkTransfer(mInEndpoint, result, result.length, 10000);
        mConnection.bulkTransfer(mInEndpoint, csw, 13, 3000);
        Log.i(TAG, "result: \r\n" + StringUtils.printableBytes(result));
        Log.i(TAG, "csw: \r\n" + StringUtils.printableBytes(csw));
        byte[] tmp=new byte[32];
        byte[] snTmp=new byte[4];
        // Reverses each 4-byte word of the first 32 bytes, e.g. result bytes 0 to 3 holding a b c
        // d become tmp bytes 0 to 3 holding d c b a.
        for(int i=0;i<32;i+=4){
            System.arraycopy(result,i,snTmp,0,4);
            snTmp=swapDword(snTmp);
            System.arraycopy(snTmp,0,tmp,i,4);
        }
        byte[] res=new byte[16];
        // Keeps tmp's bytes at indexes 2, 4, through 30, fifteen bytes placed in res[0] to
        // res[14]; res[15] is never assigned and stays zero.
        for(int i=2,j=0;i<32;i+=2,j++){
            res[j]=tmp[i];
        }

        return res;
    }

    /**
     * Builds the 31-byte command wrapper for key-control commands, with datalen counted in
     * sectors. Bytes 4 to 7 hold the tag most-significant first. Bytes 8 to 11 hold
     * AUKEY_SECTOR_LEN*datalen least-significant first, so datalen 2 gives 00 04 00 00. Byte 12 is
     * the direction, and bytes 15 to 30 form the 16-byte command block with the control code at
     * byte 24.
     */
    private byte[] generateControlCBW(int CTRL_CMDCODE_XXX, int datalen, int Direction) {
        byte[] cbwcb = new byte[31];
        // Incremented before use, so the first wrapper carries the seed plus one.
        mCbwTag++;
        cbwcb[0] = 0x55;
        cbwcb[1] = 0x53;
        cbwcb[2] = 0x42;
        cbwcb[3] = 0x43;
        cbwcb[4] = (byte) ((mCbwTag >> 24) & 0xff);
        cbwcb[5] = (byte) ((mCbwTag >> 16) & 0xff);
        cbwcb[6] = (byte) ((mCbwTag >> 8) & 0xff);
        cbwcb[7] = (byte) ((mCbwTag >> 0) & 0xff);
        cbwcb[8] = (byte) ((AUKEY_SECTOR_LEN * datalen) & 0xff);
        cbwcb[9] = (byte) ((AUKEY_SECTOR_LEN * datalen >> 8) & 0xff);
        cbwcb[10] = (byte) ((AUKEY_SECTOR_LEN * datalen >> 16) & 0xff);
        cbwcb[11] = (byte) ((AUKEY_SECTOR_LEN * datalen >> 24) & 0xff);
        cbwcb[12] = (byte) (Direction & 0xff);
        cbwcb[13] = 2;
        cbwcb[14] = 16;
        cbwcb[15] = (byte) 0xff;
        cbwcb[16] = 0x35;
        cbwcb[17] = 0x00;
        cbwcb[18] = 0x00;
        cbwcb[19] = 0x00;
        cbwcb[20] = 0x00;
        cbwcb[21] = 0x00;
        cbwcb[22] = 0x00;
        // Only the low byte of the sector count fits here, so counts above 255 wrap in this field
        // while bytes 8 to 11 keep the full length.
        cbwcb[23] = (byte) (datalen & 0xff);
        cbwcb[24] = (byte) (CTRL_CMDCODE_XXX & 0xff);
        cbwcb[25] = (byte) 0x01;
        cbwcb[26] = 82;
        cbwcb[27] = 65;
        cbwcb[28] = 83;
        cbwcb[29] = 68;
        cbwcb[30] = 0;
        Log.i(TAG, "cmd: \r\n" + StringUtils.printableBytes(cbwcb));
        return cbwcb;
    }

    /**
     * Same wrapper layout for mass reads and writes, but the command block carries the data code
     * at byte 16 and the sector offset at bytes 17 to 20, most-significant first; offset 32 gives
     * 00 00 00 20.
     */
    private byte[] generateDataCBW(int DATA_CMD_CODE, int datalen, int mOffset, int Direction) {
        byte[] cbwcb = new byte[31];
        mCbwTag++;
        cbwcb[0] = 0x55;
        cbwcb[1] = 0x53;
        cbwcb[2] = 0x42;
        cbwcb[3] = 0x43;
        cbwcb[4] = (byte) ((mCbwTag >> 24) & 0xff);
        cbwcb[5] = (byte) ((mCbwTag >> 16) & 0xff);
        cbwcb[6] = (byte) ((mCbwTag >> 8) & 0xff);
        cbwcb[7] = (byte) ((mCbwTag >> 0) & 0xff);
        cbwcb[8] = (byte) ((AUKEY_SECTOR_LEN * datalen) & 0xff);
        cbwcb[9] = (byte) ((AUKEY_SECTOR_LEN * datalen >> 8) & 0xff);
        cbwcb[10] = (byte) ((AUKEY_SECTOR_LEN * datalen >> 16) & 0xff);
        cbwcb[11] = (byte) ((AUKEY_SECTOR_LEN * datalen >> 24) & 0xff);
        cbwcb[12] = (byte) (Direction & 0xff);
        cbwcb[13] = 2;
        cbwcb[14] = 16;
        cbwcb[15] = (byte) 0xf6;
        cbwcb[16] = (byte) (DATA_CMD_CODE & 0xff);
        cbwcb[17] = (byte) ((mOffset >> 24) & 0xff);
        cbwcb[18] = (byte) ((mOffset >> 16) & 0xff);
        cbwcb[19] = (byte) ((mOffset >> 8) & 0xff);
        cbwcb[20] = (byte) ((mOffset >> 0) & 0xff);
        cbwcb[21] = 0;
        cbwcb[22] = 0;
        cbwcb[23] = (byte) (datalen & 0xff);
        cbwcb[24] = 0;
        cbwcb[25] = 0;
        cbwcb[26] = 0;
        cbwcb[27] = 0;
        cbwcb[28] = 0;
        cbwcb[29] = 0;
        cbwcb[30] = 0;
        Log.i(TAG, "cmd: \r\n" + StringUtils.printableBytes(cbwcb));
        return cbwcb;
    }
    @Override
    public synchronized byte[] messageDecrypt(byte[] encr) {
        Log.i(TAG, "messageDecrypt len = " + encr.length + " by thread " + Thread.currentThread().getId());
        return encr;
    }

    @Override
    public synchronized byte[] messageEncrypt(byte[] plain) {
        Log.i(TAG, "messageEncrypt len = " + plain.length + " by thread " + Thread.currentThread().getId());
        return plain;
    }

    @Override
    public byte[] challenge(byte[] encryptedChallengeBytesWithoutLen) {
        return null;
    }

    /**
     * Asks the system UsbManager for every attached device and keeps those matching both VID and
     * PID. Any exception is printed and the matches found so far are returned, so the result is
     * never null.
     */
    public static List<UsbDevice> getDeviceList() {
        UsbManager usbManager = (UsbManager) AppContextHolder.get().
                getSystemService(Context.USB_SERVICE);
        List<UsbDevice> devices = new ArrayList<>();
        try {
            HashMap<String, UsbDevice> deviceMap = usbManager.getDeviceList();
            Collection<UsbDevice> dlist = deviceMap.values();
            for (UsbDevice dev : dlist) {
                Log.i(TAG, "search usb device: " + dev.getVendorId() + ", " + dev.getProductId());
                if (VID == dev.getVendorId() && PID == dev.getProductId()) {
                    devices.add(dev);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
            return devices;
    }

    /**
     * Wraps each matching device in a new instance marked attached. None is opened, so
     * startCommand must still run before any command.
     */
    public static List<AUKey> scanDevice() {
        List<UsbDevice> udevs = getDeviceList();
        List<AUKey> akeys = new ArrayList<>();
        for (UsbDevice udev : udevs) {
            AUKey key = new AUKey(udev);
            key.setStatus("attached");
            akeys.add(key);
        }
        return akeys;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sends the encryption-mode command with no data phase (zero sectors). Returns true only for a
     * full 13-byte status with status 0; the file methods use this and setDecypt to switch modes
     * between writing and reading.
     */
    protected boolean setEncypt() {
        Log.i(TAG, "setEncypt " + " by thread " + Thread.currentThread().getId());
        if(!checkConfig()) {
            Log.w(TAG, "config invalid");
            return false;
        }
        /*generate cbw*/
        byte[] cbwcb = generateControlCBW(CTRL_CMDCODE_SET_ENCRYPTION, 0, CTRL_CMDDIR_FROM_HOST);
        byte[] csw = new byte[13];
        mConnection.bulkTransfer(mOutEndpoint, cbwcb, cbwcb.length, 3000);
        if (mConnection.bulkTransfer(mInEndpoint, csw, 13, 3000) != 13) return false;
        Log.i(TAG, "csw: \r\n" + StringUtils.printableBytes(csw));
        return csw[12]==0;
    }

    /**
     * Same exchange as setEncypt with the decryption-mode command.
     */
    protected boolean setDecypt() {
        Log.i(TAG, "setDecypt " + " by thread " + Thread.currentThread().getId());
        if(!checkConfig()) {
            Log.w(TAG, "config invalid");
            return false;
        }
            /*generate cbw*/
        byte[] cbwcb = generateControlCBW(CTRL_CMDCODE_SET_DECRYPTION, 0, CTRL_CMDDIR_FROM_HOST);
        byte[] csw = new byte[13];
        mConnection.bulkTransfer(mOutEndpoint, cbwcb, cbwcb.length, 3000);
        if (mConnection.bulkTransfer(mInEndpoint, csw, 13, 3000) != 13) return false;
        Log.i(TAG, "csw: \r\n" + StringUtils.printableBytes(csw));
        return csw[12]==0;
    }



    /**
     * Copies id into the start of a zero-filled sector and sends it with the set-id command; an id
     * longer than 512 bytes makes the copy loop throw.
     */
    @Override
    public synchronized boolean setId(byte[] id) {
        Log.i(TAG, "setId " + " by thread " + Thread.currentThread().getId());
        if(!checkConfig()) {
            Log.w(TAG, "config invalid");
            return false;
        }
        /*generate cbw*/
        byte[] cbwcb = generateControlCBW(CTRL_CMDCODE_SET_ID, 1, CTRL_CMDDIR_FROM_HOST);
        byte[] data = new byte[512];

        for (int i = 0; i < id.length; i++)
            data[i] = id[i];
        byte[] csw = new byte[13];
        Log.i(TAG, "data: \r\n" + StringUtils.printableBytes(data));
        mConnection.bulkTransfer(mOutEndpoint, cbwcb, cbwcb.length, 3000);
        mConnection.bulkTransfer(mOutEndpoint, data, data.length, 3000);

        if (mConnection.bulkTransfer(mInEndpoint, csw, 13, 3000) != 13) return false;
        Log.i(TAG, "csw: \r\n" + StringUtils.printableBytes(csw));
        return csw[12]==0;
    }

    @Override
    public boolean setPrivateKey(byte[] privateKey) {
        return setPublicKey(privateKey);
    }

    /**
     * Copies publicKey into the start of a zero-filled sector and sends it with the public-key
     * command; keys over 512 bytes throw in the copy loop.
     */
    @Override
    public synchronized boolean setPublicKey(byte[] publicKey) {
        Log.i(TAG, "setPublicKey " + " by thread " + Thread.currentThread().getId());
        if (!checkConfig()) {
            Log.w(TAG, "config invalid");
            return false;
        }
        /*generate cbw*/
        byte[] cbwcb = generateControlCBW(CTRL_CMDCODE_SET_PUBLIC_KEY, 1, CTRL_CMDDIR_FROM_HOST);
        byte[] data = new byte[512];

        for (int i = 0; i < publicKey.length; i++)
            data[i] = publicKey[i];
        byte[] csw = new byte[13];
        mConnection.bulkTransfer(mOutEndpoint, cbwcb, cbwcb.length, 3000);
        mConnection.bulkTransfer(mOutEndpoint, data, data.length, 3000);
        if (mConnection.bulkTransfer(mInEndpoint, csw, 13, 3000) != 13) return false;
        Log.i(TAG, "csw: \r\n" + StringUtils.printableBytes(csw));
        return csw[12] == 0;
    }

    /**
     * Needs a non-null device: interface 0 and its two endpoints are fetched before the try, so a
     * missing interface or endpoint throws out of the method. It then opens the device and claims
     * the interface with force set, which lets Android detach a kernel driver holding it. It
     * returns false if the claim fails or opening throws.
     */
    @Override
    public synchronized boolean startCommand() {
        UsbManager usbManager = (UsbManager) AppContextHolder.get().getSystemService(Context.USB_SERVICE);
        Log.i(TAG, "startCommand " + " by thread " + Thread.currentThread().getId());
        mUsbInterface = device.getInterface(0);
        mInEndpoint = mUsbInterface.getEndpoint(0);
        mOutEndpoint = mUsbInterface.getEndpoint(1);
        try {
            mConnection = usbManager.openDevice(device);
            if (mConnection.claimInterface(mUsbInterface, true)) {
                return true;
            } else {
                Log.w(TAG, "AKey device claim interface failed");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Releases the interface and closes the connection when both exist, and always returns true.
     */
    @Override
    public synchronized boolean stopCommand() {
        Log.i(TAG, "stopCommand " + " by thread " + Thread.currentThread().getId());
        if (mConnection != null && mUsbInterface != null) {
            mConnection.releaseInterface(mUsbInterface);
            mConnection.close();
        }
        return true;
    }

    /**
     * Sends prvKey, zero-padded to one 512-byte sector, with the id-key store command; prvKey must
     * fit in 512 bytes.
     */
    @Override
    public synchronized boolean storeIdKey(String mnemonics, byte[] prvKey) {
        Log.i(TAG, "storeIdKey " + " by thread " + Thread.currentThread().getId());
        if(!checkConfig()){
            Log.w(TAG,"config invalid");
            return false;
        }
        /*generate cbw*/
        byte[] cbwcb=generateControlCBW(CTRL_CMDCODE_IDKEY_STORE,1,CTRL_CMDDIR_FROM_HOST);
        byte[] data=new byte[512];

        for(int i=0;i<prvKey.length;i++)
            data[i]=prvKey[i];
        byte[] csw = new byte[13];
        csw[0]=0x55;
        csw[1]=0x53;
        csw[2]=0x42;
        csw[3]=0x53;
        cbwcb[4]=(byte)0xb8;
        cbwcb[5]=(byte)0xd0;
        cbwcb[6]=(byte)0xbb;
        cbwcb[7]=(byte)0x8b;
        csw[8]=0;
        csw[9]=2;
        csw[10]=0;
        csw[11]=0;
        csw[12]=0;
        mConnection.bulkTransfer(mOutEndpoint,cbwcb,cbwcb.length,3000);
        mConnection.bulkTransfer(mOutEndpoint,data,512,3000);
        if (mConnection.bulkTransfer(mInEndpoint,csw,13,3000) != 13) return false;
        Log.i(TAG, "csw: \r\n" + StringUtils.printableBytes(csw));
        return csw[12]==0;
    }

    /**
     * Writes plain at sector offset mOffset. The sector count rounds up, e.g. 16384 bytes give 32
     * and 600 give 2, but only plain.length bytes are sent. Unlike most commands it checks each
     * transfer: a negative result on either write, or a status read shorter than 13, returns false
     * before the status byte is examined.
     */
    public synchronized boolean writeMass(byte[] plain, int mOffset) {
        Log.i(TAG, "writeMass on LBA " + mOffset + " by thread " + Thread.currentThread().getId());
        if(!checkConfig()) {
            Log.w(TAG, "config invalid");
            return false;
        }
        int cmdDataLen=(0==plain.length%AUKEY_SECTOR_LEN)?plain.length/AUKEY_SECTOR_LEN:plain.length/AUKEY_SECTOR_LEN+1;
        /*generate cbw*/
        byte[] cbwcb = generateDataCBW(DATA_CMDCODE_WRITE_MASS, cmdDataLen, mOffset, CTRL_CMDDIR_FROM_HOST);
        byte[] csw = new byte[13];
        if (mConnection.bulkTransfer(mOutEndpoint, cbwcb, cbwcb.length, 3000) < 0
                || mConnection.bulkTransfer(mOutEndpoint, plain, plain.length, 3000) < 0
                || mConnection.bulkTransfer(mInEndpoint, csw, 13, 3000) != 13) {
            Log.w(TAG, "writeMass transfer failed");
            return false;
        }
        Log.i(TAG, "csw: \r\n" + StringUtils.printableBytes(csw));
        return csw[12]==0;
    }

    /**
     * Reads datalen bytes, rounded up to whole sectors, from sector offset mOffset; datalen 700
     * asks for 2 sectors and returns a 1024-byte array. Transfer results and status are not
     * checked, so the array is returned even when the read fails.
     */
    public synchronized byte[] readMass(int datalen, int mOffset) {
        Log.i(TAG, "readMass on LBA " + mOffset + " by thread " + Thread.currentThread().getId());
        if(!checkConfig()) {
            Log.w(TAG, "config invalid");
            return null;
        }

        int cmdDataLen=datalen%AUKEY_SECTOR_LEN==0?datalen/AUKEY_SECTOR_LEN:datalen/AUKEY_SECTOR_LEN+1;
        /*generate cbw*/
        byte[] cbwcb = generateDataCBW(DATA_CMDCODE_READ_MASS, cmdDataLen, mOffset, CTRL_CMDDIR_TO_HOST);
        byte[] result = new byte[cmdDataLen*AUKEY_SECTOR_LEN];
        byte[] csw = new byte[13];
        mConnection.bulkTransfer(mOutEndpoint, cbwcb, cbwcb.length, 3000);
        mConnection.bulkTransfer(mInEndpoint, result, result.length, 3000);
        mConnection.bulkTransfer(mInEndpoint, csw, 13, 3000);
        Log.i(TAG, "csw: \r\n" + StringUtils.printableBytes(csw));
        return result;
    }

    /**
     * Writes superclass state first and the device second, matching the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(device,flags);
    }

    /**
     * Reports AUKEY_DATA_MTU, the chunk size the file methods use.
     */
    @Override
    public int getDataMtuSize() {
        return AUKEY_DATA_MTU;
    }

    /**
     * Reports AUKEY_DATA_BLOCK_LEN, which is also the MESSAGE_MAX_LEN limit.
     */
    @Override
    public int getDataBlkSize() {
        return AUKEY_DATA_BLOCK_LEN;
    }
}
