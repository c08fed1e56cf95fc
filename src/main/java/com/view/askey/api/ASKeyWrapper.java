/*
 * Connects Java to native routines for a hardware key: binding and unbinding, encrypting and
 * decrypting data, storing ID keys, and connecting to the device. It also checks binding state on
 * the cloud through AKeyManager. The native methods return an int status, and the wrappers turn a
 * status of 0 into true and any other value into false. Byte-array results pass through unchanged.
 * One instance is created on first request and shared. Each cloud method calls queryAskey again,
 * so each decision rests on a fresh record and no cloud state is cached here.
 */
package com.view.askey.api;

import ak.im.sdk.manager.AKeyManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import ak.im.doc.Md5Utils;

public class ASKeyWrapper {
	/**
	 * Set on the first getInstance call and returned on every later call.
	 */
	private static ASKeyWrapper instance;
	
	/**
	 * Native entry points for binding. The wrappers below read a return of 0 as success.
	 */
	public native int NativeBinding(byte[] idKey, byte[] cloudKey, String serial);
	public native int NativeUnbinding(byte[] idKey, byte[] cloudKey);
	public native int NativeForcedUpdate(byte[] idKey,String serial, byte[] cloudKey);
	public native int NativeUpdateBindingInfo(byte[] idKey, String serial, byte[] cloudKey,byte[] bindingInfo);
	
	
	/**
	 * The tag chooses the native mode, and the native result is handed back to callers without
	 * checks.
	 */
	public native byte[]  NativeEncryptData(int type, byte[] msg);
    public native byte[]  NativeDecryptData(int type, byte[] encryptedMsg);
    
    /**
     * These are separate native routines used for huge data. The wrappers call them the same way
     * as the plain versions.
     */
    public native byte[]  NativeEncryptHugeData(int type, byte[] msg);
    public native byte[]  NativeDecryptHugeData(int type, byte[] encryptedMsg);
    
    public native byte[]  NativeGenerateIDKey();
    public native byte[]  NativeGenerateIDKeyForAUKey();
    public native int NativeStoreIDKey(byte[] cart);
    public native int NativeStoreIDKeyForAUKey(byte[] cart);
    
    
    /**
     * The native serial number comes back as raw bytes. getDeviceSN returns them without
     * conversion.
     */
    public native byte[] NativeGetDevSN();
    
    public native int        NativeListDev();
    public native int        NativeConnectDev();
    public native int        NativeDisconnectDev(int dev);
    public native int       NativeActivate(byte[] actCodeKey, byte[] idKey);
    public native int       NativeMatch(byte[] idKey);
    public native int       NativeSetId(byte[] id);
    public native int       NativeSetPublicKey(byte[] publickKey);

	private ASKeyWrapper() {
	}

	/**
	 * Creates the instance lazily when first needed. Later calls return that same object.
	 */
	public static ASKeyWrapper getInstance() {
		if (instance == null)
			instance = new ASKeyWrapper();
		return instance;
	}
	
	
	/**
	 * 绑定ASKey
	 * @param idKey
	 * @param cloudKey
	 * @return
	 */
	public boolean binding(byte[] idKey, byte[] cloudKey, String serial) {
		// Example: a native status of 0 gives true, and a status of -1 or 5 gives false.
		return (0 == NativeBinding(idKey, cloudKey,serial)) ? true : false;
	}
	
	/**
	 * 解除ASKey绑定
	 * @param idKey
	 * @param cloudKey
	 * @return
	 */
	public boolean unbinding(byte[] idKey, byte[] cloudKey) {
		return (0 == NativeUnbinding(idKey, cloudKey)) ? true : false;
	}
	
	/**
	 * 更新ASKey
	 * @param idKey
	 * @param serial 设备序列号
	 * @param cloudKey
	 * @return
	 */
	public boolean forcedUpdate(byte[] idKey,String serial, byte[] cloudKey) {
		return (0 == NativeForcedUpdate(idKey, serial,cloudKey)) ? true : false;
	}
	
	/**
	 * 更新ASKey
	 * @param idKey
	 * @param serial 设备序列号
	 * @param cloudKey
	 * @return
	 */
	public boolean updateBindingInfo(byte[] idKey,String serial, byte[] cloudKey,byte[] bindingInfo) {
		return (0 == NativeUpdateBindingInfo(idKey, serial,cloudKey,bindingInfo)) ? true : false;
	}
	
	public void disconnectDev(int dev)
	{
		 // The native status is discarded, so callers get no sign of whether the disconnect
		 // succeeded.
		 NativeDisconnectDev(dev);
	}
	
	/**
	 * 初始化ASKey
	 * @param laptopDefActiveCode
	 * @param idKey
	 * @return
	 */
	public boolean activate(byte[] laptopDefActiveCode, byte[] idKey) {
		return (0 == NativeActivate(laptopDefActiveCode, idKey)) ? true: false;
	}
	/**
	 * 判断是否是本机绑定
	 * @param cloudKey
	 * @return
	 */
	public boolean match(byte[] cloudKey) {
		return (0 == NativeMatch(cloudKey)) ? true : false;
	}
	
	/**
	 * 加密
	 * @param tag
	 * @param data
	 * @return
	 */
	public byte[] EncryptData(int tag, byte[] data) {
		// Returns the native result as is, with no null or length check.
		return NativeEncryptData(tag,data);
	}
	
	/**
	 * 解密
	 * @param tag
	 * @param data
	 * @return
	 */
	public byte[] DecryptData(int tag, byte[] data) {
		return NativeDecryptData(tag,data);
	}
	
	public byte[] EncryptHugeData(int tag, byte[] data) {
		return NativeEncryptHugeData(tag,data);
	}
	
	
	public byte[] DecryptHugeData(int tag, byte[] data) {
		return NativeDecryptHugeData(tag,data);
	}
	public byte[]  generateIDKey() {
        // The key bytes come straight from native code. They are typically passed on to storeIDKey
        // or binding.
        return NativeGenerateIDKey();
    };
    
    public byte[]  generateIDKeyForAUKey() {
        return NativeGenerateIDKeyForAUKey();
    };
    
    public boolean  storeIDKey(byte[] cart) {
    	Log.i("ASKeyWrapper","storing ID key");
        // Logs the attempt before the native store, then maps a status of 0 to true.
        return (0 == NativeStoreIDKey(cart)) ? true : false;
    };
    
    public boolean  storeIDKeyForAUKey(byte[] cart) {
    	Log.i("ASKeyWrapper","storing AUKey ID key");
        return (0 == NativeStoreIDKeyForAUKey(cart)) ? true : false;
    };
    
    
    public boolean savePublicKey(byte[] publickKey) {
    	// Maps the native set status to a boolean in the same way as the other wrappers.
    	return (0 == NativeSetPublicKey(publickKey)) ? true : false;
    }
    
    public boolean savePrivateKey(byte[] publickKey) {
    	return (0 == NativeSetPublicKey(publickKey)) ? true : false;
    }
    
    /**
     * 获取设备序列号
     * @return
     */
    public byte[] getDeviceSN() {
    	return NativeGetDevSN();
    }
    
    public int connectDev() {
    	// Unlike the boolean wrappers, this returns the raw native status to the caller.
    	return NativeConnectDev();
    }
    public boolean cloudAKeyUnbinding(String inputAKey,String passcode) {
		// Hashes the passcode so it can be compared with the passcode hash held in the cloud
		// record.
		String passcodeMD5 = Md5Utils.MD5Encode(passcode);
		Log.i("ASKeyWrapper","akey unbinding "+inputAKey+" on cloud,ver-target hash:"+passcodeMD5);
		Akeychat.OfAskeyDataResponse response = AKeyManager.getInstance().queryAskey();
		if (response != null) {
			Log.i("ASKeyWrapper","unbinding akey:" + response.toString());
		} else {
			Log.w("ASKeyWrapper","akey info is null");
		}
		String hashInDB = response.getAskeyData().getPasscode();
		// If a record exists and its hash matches, the result is whatever removeBinding returns.
		// If a record exists but the hash differs, the result is false and the binding is left
		// alone.
		if (response.hasAskeyData() && hashInDB.equals(passcodeMD5)) {
			boolean exec = AKeyManager.getInstance().removeBinding();
			if (!exec) {
				Log.w("ASKeyWrapper","in removing br");
				return false;
			} else {
				return true;
			}
		}else if(response.hasAskeyData()){
			Log.w("ASKeyWrapper","other unbinding br");
			return false;
		}else{
			Log.e("ASKeyWrapper","akey not bind when unbind");
		}
		
		// Reached only when the cloud holds no record. That case counts as already unbound and
		// returns true.
		return true;
	}
    
    /**
     * 云端校验设备序列号是否匹配
     * @param inputAKey
     * @param serialNumber
     * @return
     */
    public boolean cloudAKeySerialMatch(String inputAKey,String serialNumber) {
		Log.i("ASKeyWrapper","akey match "+inputAKey+", sn "+serialNumber+" on cloud");
		Akeychat.OfAskeyDataResponse response = AKeyManager.getInstance().queryAskey();
		// True only when the response exists, has a result, and its stored serial equals
		// serialNumber exactly under String.equals. inputAKey is only logged.
		boolean bindResult = (response != null && response.hasResult() && response.getAskeyData().getSn().equals(serialNumber));
		if(!bindResult){
			Log.i("ASKeyWrapper","akey "+serialNumber+" has not binded on cloud");
			return false;
		}else{
			return true;
		}
	}
    
    /**
     * 云端强制解除绑定
     * @param akey
     * @return
     */
    public boolean cloudAKeyForcedUnbind(String akey){
		Log.i("ASKeyWrapper","akey force unbinding "+akey+" on cloud");
		Akeychat.OfAskeyDataResponse response = AKeyManager.getInstance().queryAskey();
		// If the response has no record, there is nothing to remove, so it returns true without a
		// call. Otherwise, including a null response, it returns the outcome of removeBinding.
		boolean bindResult = (response != null && !response.hasAskeyData());
		if(bindResult){
			return true;
		}else{
			boolean bExec = AKeyManager.getInstance().removeBinding();
			if(bExec)
				return true;
			else
				return false;
		}
	}
    
    /**
     * 获取是云端是否是绑定状态
     * @param akey
     * @param sn
     * @return
     */
    public boolean cloudAKeyBinded(String akey,String sn){
		Log.i("ASKeyWrapper","akey judge "+akey+", sn "+sn+" binding on cloud");
		Akeychat.OfAskeyDataResponse response = AKeyManager.getInstance().queryAskey();
		// Bound means a record is present. The akey and sn arguments appear only in the logs and
		// do not affect the result.
		boolean bindResult = (response != null && response.hasAskeyData());
		if(bindResult){
			return true;
		}else{
			Log.i("ASKeyWrapper","akey "+sn+" has not binded on cloud");
			return false;
		}
	}
    
    
    public boolean cloudAKeyActivate(String inputAKey,String passcode) {
		Log.i("ASKeyWrapper","akey activate "+inputAKey+" on cloud,len:"+(inputAKey == null ? 0 : inputAKey.length()));
		String passcodeMD5 = Md5Utils.MD5Encode(passcode);
		Akeychat.OfAskeyDataResponse response = AKeyManager.getInstance().queryAskey();
		// True only when a record exists and its passcode equals the MD5 of the given passcode. A
		// missing record and a wrong passcode both give false.
		boolean bindResult = (response != null && response.hasAskeyData() && response.getAskeyData().getPasscode().equals(passcodeMD5));
		if(bindResult){
			//设备已经绑定
			return true;
		}else{
			return false;
		}
	}


	public boolean setId(byte[] id) {
		// Passes the id bytes to native code. A status of 0 means the id was accepted.
		return (0==NativeSetId(id)) ? true: false;
	}
	
}
