/*
 * Computes and checks 16-bit CRCs. IsCrc16Good runs a table-driven update over the data with the
 * two lookup tables and accepts only when the final register pair equals a fixed value. getCRC16
 * computes the CRC bit by bit without tables and returns it low byte first.
 */
package ak.crypto;

/**
 * 16位循环冗余校验码
 */
public class Crc16 {
    //CRC高位字节值表
    private static final int[] crcHighTable = {};
    //CRC低位字节值表
    private static final int[] crcLowTable = {};


    /*
       CRC校验
       * @return true:校验成功 false:校验失败
       */
    public static boolean IsCrc16Good(byte[] data) {
        int crcHigh = 0xFF;
        int crcLow = 0xFF;

        if (data == null) return false;
        //中间生成变量
        int index;

        for (byte item : data) {
            // index always lies in 0 to 255, because both operands are single bytes. It selects
            // one entry from each table.
            index = crcHigh ^ (item & 0xFF);
            crcHigh = crcLow ^ crcHighTable[index];
            crcLow = crcLowTable[index];
        }
        //CRC校验通过
        return (crcHigh == 0xB8 && crcLow == 0xF0);
    }


    //获取数据block[]的CRC校验码
    public static byte[] getCRC16(byte[] block)
    {
        //初始化
        byte[] crc = new byte[2];
        // A null or empty block yields null, not a two-byte result.
        if(block == null) return null;
        int len = block.length;
        if(len == 0) return null;
        int ch, crc16 = 0xFFFF;
        for (int i = 0; i < len; i++) {
            ch = block[i] & 0xFF;
            crc16 = crc16 ^ ch;
            for (int j = 0; j < 8; j++) {
                // The register shifts right one bit per step and is XORed with the constant
                // whenever the bit shifted out was 1. That makes eight steps per input byte.
                if ((crc16 & 0x01) != 0) {
                    crc16 = (crc16 >> 1) ^ 0xA001;
                } else {
                    crc16 >>= 1;
                }
            }
        }

        //取低字节
        crc[0] =  (byte)(crc16 & 0x00FF);
        //取高字节
        crc[1] =  (byte)(crc16 >> 8);
        return crc;
    }

}
