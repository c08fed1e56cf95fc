/*
 * Runs a challenge-response handshake with a BLE hardware key. createImpactRequest clears earlier
 * state, makes a 4-byte nonce, zero-pads it to 32 bytes, AES-ECB encrypts it under
 * BleConstant.DEFAULT_SKEY_AES and wraps it as a challenge key package in an authentication L2
 * package. accessAuthentication sends that package through the BleProtocolStack singleton, waits
 * for the ack and fetches the reply by the returned sequence. parseKn decrypts the reply, and
 * authentication accepts it only if it echoes the stored nonce, then keeps kn and marks the state
 * effective.
 */
package ak.crypto;

import ak.im.module.BaseABKey;
import ak.im.module.BleConstant;
import ak.im.module.ConnectionDisconnectedException;
import ak.im.sdk.manager.BleProtocolStack;
import ak.im.utils.ByteConvertUtils;
import ak.im.utils.Log;

import device.keyheader.KeyPackage;
import device.keyheader.L2Header;
import device.keyheader.L2Package;
import device.keyheader.L2Payload;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AbKeyAuthenticator {

    /**
     * Challenge for the current round, 4 bytes. ensureNonce sets it lazily and invalidation clears
     * it, so each new request carries a fresh value that the reply must echo.
     */
    private byte[] nonce;
    private byte[] kn; //作为硬件认证的唯一标识
    private boolean effective=false;//认证是否有效，初始无效

    /**
     * 将随机数nonce填充到32个字节返回
     * 请求前对nonce进行32个字节填充
     */
    private byte[] paddedNonce() {
        // Bytes 4 to 31 stay zero. A nonce 0A 0B 0C 0D becomes 0A 0B 0C 0D followed by 28 zero
        // bytes, which is two whole AES blocks.
        byte[] paddedNonce = new byte[32];
        byte[] transientNonce=ensureNonce();
        System.arraycopy(transientNonce, 0, paddedNonce, 0, transientNonce.length);
        return paddedNonce;
    }

    //nonce 为空的时候直接重新生成nonce
    private byte[] ensureNonce() {
        // The nonce is generated only when absent, so repeated calls within one round return the
        // same value, and the reply is compared against the nonce that was sent.
        if(nonce==null) {
            nonce=AesCipher.randomGenerateAN();
        }
        return nonce;
    }

    /**
     * 发送访问认证请求
     */
    private byte[] sendAuthRequest() throws Exception {
        // The returned bytes are the sequence key that accessAuthentication uses to wait for the
        // ack and fetch the reply.
        return BleProtocolStack.getInstance().sendL2Package(createImpactRequest());
    }

    //创建随机数
    public static byte[] randomGenerateAN() {
        // generate a 4 bytes  nonce
        byte[] nonce = new byte[4];
        SecureRandom ra = new SecureRandom();
        ra.nextBytes(nonce);
        return nonce;
    }

    /**
     * 发出硬件访问认证请求
     *
     * @return true/false
     */
    public boolean accessAuthentication() {
        Log.i("ABKeyAuthentication","accessAuthentication");
        byte[] seq;
        L2Package l2Package;
        try {
            seq = sendAuthRequest();
            // Assigned here so the variable is definitely set when parseKn is reached after the
            // disconnect catch below.
            l2Package = null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            if (!BleProtocolStack.getInstance().waitSendSuccess(seq)) {//发送超时,返回失败
                Log.d("ABKeyAuthentication","accessAuthentication not ack!");
                return false;
            }
            l2Package = BleProtocolStack.getInstance().obtainedResults(seq);
        } catch (ConnectionDisconnectedException e) {
            // On a disconnect l2Package stays null, and parseKn returns false for it.
            e.printStackTrace();
        }
        return parseKn(l2Package);
    }

    //对硬件访问认证回复的处理
    public boolean authentication(byte[] hwAn, byte[] hwKn) {//硬件返回的an 和 kn
    	Log.e("ABKeyAuthentication", ""+ByteConvertUtils.getHexString(hwAn));//调试an
    	// Success needs the decrypted nonce to match byte for byte. A mismatch leaves kn and
    	// effective as they were.
    	if (Arrays.equals(hwAn, nonce)) {
            kn = hwKn;
            effective=true;
            return true;
        } else {
            return false;
        }
    }

    //创建访问令牌密钥包
    public KeyPackage createAccessTokenKeyPackage() throws BaseABKey.NotAccessException {
        // Throws until some authentication has stored kn. The effective flag is not consulted
        // here.
        if(this.getKn()==null){
            throw new BaseABKey.NotAccessException();
        }
        return KeyPackage.createAccessTokenKeyPackage(this.getKn());
    }

    /**
     * 创建访问认证请求包
     */
    public L2Package createImpactRequest() throws Exception {
        // Clearing first makes ensureNonce draw a fresh nonce and keeps isEffective false until
        // the reply to this request is accepted.
        invalidation();
        ensureNonce();//保证nonce不为空
        // With PKCS7 padding, the 32-byte padded nonce encrypts to 48 bytes, because aligned input
        // gets a full padding block.
        byte[] aesNonce = AesCipher.ecbModeEncryption(paddedNonce(),BleConstant.DEFAULT_SKEY_AES); //ecb加密
        return L2Package.createAuthenticationL2Package(new L2Payload(KeyPackage.createChallengeKeyPackage(aesNonce)).toByteArray());
    }


    public byte[] getKn() {return kn;}

    /**
     * 失效状态，下次调用accessAuthentication重新认证
     */
    public void invalidation(){
        effective=false;
        nonce=null;
    }

    public boolean isEffective() {
        return effective;
    }

    ////对硬件访问认证回复的解析
    public boolean parseKn(L2Package l2Package){
        if(l2Package==null) {
            Log.e("ABKeyAuthentication","parseKn l2Package is null！");
            return false;
        }
        if(!L2Header.isAuthenticationL2Header(l2Package.getHeader())){
            Log.e("ABKeyAuthentication","l2Package "+l2Package.toByteArray());
            return false;
        }
        L2Payload l2Payload = L2Payload.parseL2Payload(l2Package.getPayload());
        // Looks up the key package tagged (byte) 2. A reply without it is rejected.
        KeyPackage keyPackage= l2Payload.getKeyPackage((byte) 2);
        if(keyPackage==null){
            return false;
        }
        byte[] aesDrNonceKn = keyPackage.getKeyValue();
        // Any other length, including a missing value, is rejected before decryption is attempted.
        if(aesDrNonceKn==null || aesDrNonceKn.length!=32){
            return false;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding"); //回复是两个整块，无填充
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BleConstant.DEFAULT_SKEY_AES, "AES"));
            byte[] drNonceKn = cipher.doFinal(aesDrNonceKn);
            if (drNonceKn.length != 4 * 8) {
                return false;
            }
            byte[] hwKn = new byte[4];
            byte[] hwNonce = new byte[4];
            // Layout of the 32 plaintext bytes: bytes 0 to 3 echo the nonce, bytes 4 to 7 are kn,
            // and bytes 8 to 31 are not read.
            System.arraycopy(drNonceKn, 0, hwNonce, 0, 4);
            System.arraycopy(drNonceKn, 4, hwKn, 0, 4);
            boolean authentication = authentication(hwNonce, hwKn);
            if (authentication) {
                Log.d("ABKeyAuthentication","accessAuthentication end true");
                return true;
            }
            Log.d("ABKeyAuthentication","accessAuthentication end false");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
