/*
 * Talks to a signature server over HTTP POST: every request builds an iMsgServer message with a
 * DBSTEP marker and an OPTION name, writes its MsgVariant bytes to a new connection, reads the
 * whole reply with readStream and parses it back into the same iMsgServer object. Password checks,
 * stamp loading, certificate fetches and log saving all follow this shape and differ only in the
 * fields they set and read. Results come back as return values, while failure details go into the
 * static errorType and errorMsg. clearErrorMsg resets both at the start of every request, so
 * getErrorType and getErrorMsg describe only the most recent call. verifyPasswordAndDeviceSN
 * stores its Context in a static field that the private verifyPassword reads later.
 */
package com.almetix.signatureserver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 数位签名服务器接口
 *
 */
public class SignatureServer {
	/**
	 * Set only by verifyPasswordAndDeviceSN and read by verifyPassword when hasDeviceSN is true,
	 * to look up the device ID; the other entry points leave it unchanged.
	 */
	private static Context mContext=null;
	
	public static final String TAG = "SignatureServer";
	
	/**
	 * 服务端运行异常
	 */
	public static final int ERROR_SERVER_RUN_EXCEPTIONALLY = 100;
	/**
	 * Set when opening the connection throws ConnectException.
	 * ERROR_SERVER_CLIENT_EXCEPTION_OCCURRED covers any other exception on the client side, such
	 * as a malformed URL, a timeout or a reply that cannot be split as expected.
	 */
	public static final int ERROR_SERVER_CONNECT_FAILED = 101;
	public static final int ERROR_SERVER_CLIENT_EXCEPTION_OCCURRED = 102;
	
	/**
	 * A value of -1 means the last request recorded no error; any other value is one of the
	 * ERROR_SERVER codes. errorMsg is filled only together with ERROR_SERVER_RUN_EXCEPTIONALLY.
	 */
	private static int errorType = -1;
	private static String errorMsg;
	
	/**
	 * 使用usercode方式
	 */
	private static final int TYPE_USERCODE = 0;
	/**
	 * 使用keysn方式
	 */
	private static final int TYPE_KEYSN = 1;
	
	/**
	 * 验证密码是否正确
	 * @param keySN 密钥的序列号
	 * @param pwd 密码
	 * @param serverURL URL地址
	 * @param authorizeCode 授权码
	 * @return 成功：true<br/>失败：false
	 */
	public static boolean verifyPasswordWithAuthorizeCode(String keySN, String pwd, String serverURL, String authorizeCode) {
		return verifyPassword(keySN, pwd, serverURL, authorizeCode, false, TYPE_KEYSN);
	}
	
	/**
	 * 验证密码是否正确（包含终端设备序列号[即:devicesn]验证）
	 * @param context
	 * @param keySN
	 * @param pwd 密码
	 * @param serverURL URL地址
	 * @return 成功：true<br/>失败：false
	 */
	public static boolean verifyPasswordAndDeviceSN(Context context, String keySN, String pwd, String serverURL) {
		// The context must be stored before the call, because verifyPassword reads the device ID
		// from mContext rather than from a parameter.
		mContext = context;
		return verifyPassword(keySN, pwd, serverURL, null, true, TYPE_KEYSN);
	}
	
	/**
	 * 验证密码是否正确
	 * @param keySN 密钥的序列号
	 * @param pwd 密码
	 * @param serverURL URL地址
	 * @return 成功：true<br/>失败：false
	 */
	public static boolean verifyPassword(String keySN, String pwd, String serverURL) {
		return verifyPassword(keySN, pwd, serverURL, null, false, TYPE_KEYSN);
	}
	
	/**
	 * 验证密码是否正确
	 * @param usercode 用户编码
	 * @param pwd 密码
	 * @param serverURL URL地址
	 * @return 成功：true<br/>失败：false
	 */
	public static boolean verifyPasswordWithUserCode(String usercode, String pwd, String serverURL) {
		return verifyPassword(usercode, pwd, serverURL, null, false, TYPE_USERCODE);
	}
	
	/**
	 * 加载印章
	 * @param keySN 密钥序列号
	 * @param serverURL URL地址
	 * @return 签名信息(SignatureInfo)集合,若加载失败返回一个空的集合(size()===0) 
	 */
	public static List<SignatureInfo> loadStamp(String keySN, String serverURL) {
		return loadStamp(keySN, serverURL, null, TYPE_KEYSN);
	}
	
	/**
	 * 加载印章
	 * @param keySN 密钥序列号
	 * @param serverURL URL地址
	 * @param authorizeCode 授权码
	 * @return 签名信息(SignatureInfo)集合,若加载失败返回一个空的集合(size()===0) 
	 */
	public static List<SignatureInfo> loadStampWithAuthorizeCode(String keySN, String serverURL, String authorizeCode) {
		return loadStamp(keySN, serverURL, authorizeCode, TYPE_KEYSN);
	}
	
	/**
	 * 加载印章
	 * @param usercode 用户编码
	 * @param serverURL URL地址
	 * @return 签名信息(SignatureInfo)集合,若加载失败返回一个空的集合(size()===0)
	 */
	public static List<SignatureInfo> loadStampWithUserCode(String usercode, String serverURL) {
		return loadStamp(usercode, serverURL, null, TYPE_USERCODE);
	}
	
	/**
	 * 保存日志
	 * @param keySN 密钥序列号
	 * @param serverURL URL地址
	 * @param fileName 文件名
	 * @param signSN 印章编号
	 * @param keyHolder 印章使用者
	 * @return 成功：true<br/>失败：false
	 */
	public static boolean saveLog(String keySN, String serverURL, String fileName, String signSN, String keyHolder) {
		Log.d(TAG, "saveLog");
		boolean retValue = false;

		// These fixed codes are sent as LOGTYPE and LOGSORT for every saved log.
		String logType = "00";
		String logSort = "23";

		iMsgServer iMsg = new iMsgServer();
		
		clearErrorMsg();
		
		try {
			URL url = new URL(serverURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// Both the connect and read timeouts are 10 seconds. A timeout is not a
			// ConnectException, so it is recorded as ERROR_SERVER_CLIENT_EXCEPTION_OCCURRED.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			OutputStream os = conn.getOutputStream();

			// DBSTEP is the first field of every request; the getBytes round trip yields the same
			// ASCII text when the default charset is UTF-8.
			iMsg.SetMsgByName("DBSTEP", new String("DBSTEP".getBytes(),
					"UTF-8"));
			iMsg.SetMsgByName("OPTION", "SAVELOG");
			iMsg.SetMsgByName("LOGTYPE", logType);
			iMsg.SetMsgByName("LOGSORT", logSort);
			iMsg.SetMsgByName("KEYSN", keySN);
			iMsg.SetMsgByName("KEYNAME", fileName);
			iMsg.SetMsgByName("KEYHOLDER", keyHolder);
			iMsg.SetMsgByName("SIGNSN", signSN);

			// MsgVariant with no argument serializes the fields set so far into the request body.
			byte[] data = iMsg.MsgVariant();
			os.write(data);
			os.flush();
			os.close();

			Log.d(TAG, "saveLog() Data transfer start!");
			// Opening the input stream makes HttpURLConnection send the request and wait for the
			// response. The body is never read, so true means only that no exception was thrown,
			// not that the server accepted the log.
			conn.getInputStream();
			Log.d(TAG, "saveLog() Data transfer complete!");

			retValue = true;
		} catch (ConnectException e) {
			errorType = ERROR_SERVER_CONNECT_FAILED;
		} catch (Exception ex) {
			errorType = ERROR_SERVER_CLIENT_EXCEPTION_OCCURRED;
			ex.printStackTrace();
		}

		return retValue;
	}
	
	/**
	 * 获取错误类型，主要由ERROR_SERVER开通的几种错误类型
	 * @return 返回错误
	 */
	public static int getErrorType(){
		return errorType;
	}
	
	/**
	 * 获取错误信息，当errorType为ERROR_SERVER_RUN_EXCEPTIONALLY才有
	 * @return 错误信息，否则为null
	 */
	public static String getErrorMsg(){
		return errorMsg;
	}
	
	/**
	 * @param keySN key的序列号,一般为iMsgServer的keysn
	 * @param serverURL 服务器URL地址
	 * @return pfkInfo:得到的pfk
	 */
	public static PfxInfo getCertByKeySN(String keySN, String serverURL) {

		// This object is returned even on failure, in whatever state PfxInfo is constructed with,
		// so callers must check getErrorType rather than the return value.
		PfxInfo pfxInfo = new PfxInfo();
		iMsgServer iMsg = new iMsgServer();
		
		clearErrorMsg();
		
		try {
			URL url = new URL(serverURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			OutputStream os = conn.getOutputStream();

			iMsg.SetMsgByName("DBSTEP",new String("DBSTEP".getBytes(),"UTF-8"));
			iMsg.SetMsgByName("OPTION", "GETCERTBYKEYSN");
			iMsg.SetMsgByName("KEYSN", keySN);
			iMsg.SetMsgByName("LOCALE", "zh_CN");

			byte[] data = iMsg.MsgVariant();
			
			os.write(data);
			os.flush();
			os.close();
			InputStream is = conn.getInputStream();
			
			byte[] packData = readStream(is);
			
			// Clears the request fields and error state before parsing the reply into the same
			// object, so the GetMsgByName calls below read only what the server sent.
			iMsg.MsgTextClear();
			iMsg.MsgErrorClear();
			iMsg.MsgVariant(packData);
			
			Log.d("tbz", "error = "+iMsg.MsgError());
			
			String status = iMsg.GetMsgByName("STATUS");

			// Unlike the other requests, success here is judged by the STATUS field rather than by
			// MsgError. Any other status text, including null, becomes errorMsg.
			if ("OK".equals(status)) {
				String certContext = iMsg.GetMsgByName("CERTCONTEXT");
				// certContext分割成pfk,password
				String[] certContextString = certContext.split("@;@");
				// Part 0 is decoded to raw certificate bytes, and part 1 is decoded and then read
				// as UTF-8 text. A reply with no separator, or a missing CERTCONTEXT, throws an
				// exception that is caught below as a client exception.
				String pfk = new String(certContextString[0]);
				
				byte[] pfkbyte = decode(pfk, "UTF-8",   "ZBCDEFGHIJKLMNOPQRSTUVWXYAzbcdefghijklmnopqrstuvwxya9123456780=/+");
				String password = new String(certContextString[1]);
				String passwordT = new String(decode(password, "UTF-8",   "ZBCDEFGHIJKLMNOPQRSTUVWXYAzbcdefghijklmnopqrstuvwxya9123456780=/+"), "UTF-8");
				
				pfxInfo.setCert(pfkbyte);
				pfxInfo.setPassword(passwordT);
			} else {
				errorType = ERROR_SERVER_RUN_EXCEPTIONALLY;
				errorMsg = status;
			}
		} catch (ConnectException e) {
			errorType = ERROR_SERVER_CONNECT_FAILED;
		}catch (Exception ex) {
			errorType = ERROR_SERVER_CLIENT_EXCEPTION_OCCURRED;
			Log.v(TAG, "ex = "+ex.getMessage());
			ex.printStackTrace();
		}
		return pfxInfo;
	}
	
	/**
	 * 下载证书签名信息<br/>
	 * @param keySN
	 * @param serverURL
	 * @param authorizeCode
	 * @param certText
	 * @return 失败时返回null
	 */
	public static CertificateInfo downloadCertInfo(String keySN, String serverURL, String authorizeCode, String certText){
		Log.d(TAG,"downloadCertInfo");
		// This object is replaced by null on every failure path, which gives the documented null
		// return.
		CertificateInfo certInfo=new CertificateInfo();
		iMsgServer iMsg = new iMsgServer();

		clearErrorMsg();
		
		try {
			URL url = new URL(serverURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			OutputStream os = conn.getOutputStream();

			iMsg.SetMsgByName("DBSTEP",new String("DBSTEP".getBytes(),"UTF-8"));
			iMsg.SetMsgByName("OPTION", "SIGNCONTEXT");
			iMsg.SetMsgByName("KEYSN", keySN);
			iMsg.SetMsgByName("CERTTEXT", certText);
			// AUTHORIZECODE is sent only when one is given; a null code leaves the field out
			// instead of sending it empty.
			if (authorizeCode != null) {
				iMsg.SetMsgByName("AUTHORIZECODE", authorizeCode);
			}
			byte[] data = iMsg.MsgVariant();
			
			os.write(data);
			os.flush();
			os.close();
			byte[] packData = readStream(conn.getInputStream());
			iMsg.MsgTextClear();
			iMsg.MsgErrorClear();
			iMsg.MsgVariant(packData);
			Log.d(TAG, "downloadCertInfo server return packData");
			// An empty MsgError after parsing means the reply decoded without error. CERTCONTEXT
			// and SIGNRESULT are then stored as returned, with no check on their content.
			if (iMsg.MsgError().equals(""))
			{
				certInfo.setCertContext(iMsg.GetMsgByName("CERTCONTEXT"));
				certInfo.setSignResult(iMsg.GetMsgByName("SIGNRESULT"));
				Log.d(TAG, "downloadCertInfo success");
			} else {
				Log.d(TAG, "downloadCertInfo error");
				errorType = ERROR_SERVER_RUN_EXCEPTIONALLY;
				errorMsg = iMsg.getError();
				certInfo = null;
			}
		} catch (ConnectException e) {
			errorType = ERROR_SERVER_CONNECT_FAILED;
			certInfo = null;
		}catch (Exception e) {
			errorType = ERROR_SERVER_CLIENT_EXCEPTION_OCCURRED;
			Log.v(TAG, "ex = "+e.getMessage());
			e.printStackTrace();
			certInfo = null;
		} 
		Log.d(TAG,"downloadCertInfo end");
		return certInfo;
	}
	
	/**
	 * 获取IMEI
	 * @param context
	 * @return String
	 */
	private static String getIMEI(Context context){
		// Returns the Settings.Secure ANDROID_ID for the given context; this is the value sent as
		// devicesn.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d(TAG, "androidId = "+androidId);
		return androidId;
	}
	
	/**
	 * Called at the start of every request, so an error from an earlier call is never reported for
	 * this one.
	 */
	private static void clearErrorMsg(){
		errorType = -1;
		errorMsg = null;
	}
	
	/**
	 * 验证密码是否正确
	 * @param number key的序列号或者usercode,依据type的值来判断使用哪个.TYPE_USERCODE：使用usercode;TYPE_KEYSN：使用keysn
	 * @param pwd 密码
	 * @param serverURL URL地址
	 * @param authorizeCode 授权码
	 * @param hasDeviceSN 是否包含终端设备序列号[即:devicesn],true:包含;false:不包含
	 * @param type 这个值只能为TYPE_USERCODE和TYPE_KEYSN
	 * @return 成功：true<br/>失败：false
	 */
	private static boolean verifyPassword(String number, String pwd, String serverURL, String authorizeCode, boolean hasDeviceSN, int type){
		Log.d(TAG, "verifyPassword");
		boolean retValue = false;

		iMsgServer iMsg = new iMsgServer();
		
		clearErrorMsg();
		
		try {
			URL url = new URL(serverURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			OutputStream os = conn.getOutputStream();

			iMsg.SetMsgByName("DBSTEP", new String("DBSTEP".getBytes(), "UTF-8"));
			iMsg.SetMsgByName("OPTION", "COMPAREPASSWORD");
			// A type other than the two constants sends neither KEYSN nor USERCODE.
			if (type == TYPE_KEYSN){
				iMsg.SetMsgByName("KEYSN", number);
			} else if (type == TYPE_USERCODE){
				iMsg.SetMsgByName("USERCODE", number);
			}
			
			iMsg.SetMsgByName("PASSWORD", pwd);

			if (authorizeCode != null) {
				iMsg.SetMsgByName("AUTHORIZECODE", authorizeCode);
			}
			// Sends the device ID together with an idtype marker. This needs mContext to have been
			// set by verifyPasswordAndDeviceSN.
			if (hasDeviceSN){
				iMsg.SetMsgByName("devicesn", getIMEI(mContext));
				iMsg.SetMsgByName("idtype", "deviceSN");
			}

			byte[] data = iMsg.MsgVariant();
			os.write(data);
			os.flush();
			os.close();

			Log.d(TAG, "Data transfer start!");
			InputStream is = conn.getInputStream();
			Log.d(TAG, "Data transfer complete!");

			// The reply is read in full first, because the message is parsed from a byte array
			// rather than from the stream.
			byte[] packData = readStream(is);
			iMsg.MsgTextClear();
			iMsg.MsgErrorClear();
			iMsg.MsgVariant(packData);
			
			String status = null;
			if (iMsg.MsgError().equals("")) {
				status = iMsg.GetMsgByName("KEYSTATUS");
				// Only a KEYSTATUS of 01 counts as a match. Any other status returns false with
				// errorType left at -1, so callers can tell a wrong password apart from a failed
				// request.
				if ("01".equals(status)) {
					retValue = true;
				}
			} else {
				Log.d(TAG, "verifyPassword error！");
				errorType = ERROR_SERVER_RUN_EXCEPTIONALLY;
				errorMsg = iMsg.getError();
			}
		} catch (ConnectException e) {
			errorType = ERROR_SERVER_CONNECT_FAILED;
		} catch (Exception e) {
			errorType = ERROR_SERVER_CLIENT_EXCEPTION_OCCURRED;
			e.printStackTrace();
		}
		return retValue;
	}

	/**
	 * 加载印章
	 * @param number usercode或者keysn
	 * @param serverURL URL地址
	 * @param authorizeCode 授权码
	 * @param type 这个值只能为TYPE_USERCODE和TYPE_KEYSN
	 * @return 签名信息(SignatureInfo)集合,若加载失败返回一个空的集合(size()===0)
	 */
	private static List<SignatureInfo> loadStamp(String number, String serverURL, String authorizeCode, int type){
		Log.d(TAG, "loadStamp");
		List<SignatureInfo> signInfoList = new ArrayList<SignatureInfo>();
		iMsgServer iMsg = new iMsgServer();
		
		clearErrorMsg();
		
		try {
			URL url = new URL(serverURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			OutputStream os = conn.getOutputStream();

			iMsg.SetMsgByName("DBSTEP",new String("DBSTEP".getBytes(),"UTF-8"));
			iMsg.SetMsgByName("OPTION", "GETNETFILESIGNATURES");
			// For this request the key serial number travels as VIRTUALKEYNUMBER, not as KEYSN as
			// in the other requests.
			if (type == TYPE_KEYSN){
				iMsg.SetMsgByName("VIRTUALKEYNUMBER", number);
			} else if (type == TYPE_USERCODE){
				iMsg.SetMsgByName("USERCODE", number);
			}
			if (authorizeCode != null) {
				iMsg.SetMsgByName("AUTHORIZECODE", authorizeCode);
			}
			byte[] data = iMsg.MsgVariant();
			os.write(data);
			os.flush();
			os.close();

			byte[] packData = readStream(conn.getInputStream());
			iMsg.MsgTextClear();
			iMsg.MsgErrorClear();
			iMsg.MsgVariant(packData);
			Log.d(TAG, "loadStamp server return packData");
			String[] signDataStr = null;
			if (iMsg.MsgError().equals("")) {
				// haveKey selects how analyze slices each record, and USERINFO supplies the owner
				// fields shared by every stamp. An empty USERINFO yields an empty list with no
				// error recorded.
				String keyType = iMsg.GetMsgByName("haveKey");
				String userInfo = iMsg.GetMsgByName("USERINFO");
				Log.d(TAG, "userinfo = "+userInfo);
				if (!TextUtils.isEmpty(userInfo)) {
					String netFileSign = iMsg.GetMsgByName("NETFILESIGNATURES");
					if (!TextUtils.isEmpty(netFileSign)) {
						// Records are separated by semicolons and each becomes one SignatureInfo.
						// If analyze throws on a record, the catch below records a client
						// exception, and the list returned keeps only the records added before it.
						signDataStr = netFileSign.split(";");
						for (String signData : signDataStr) {
							SignatureInfo signatureInfo = analyze(signData, keyType, userInfo);
							signInfoList.add(signatureInfo);
						}
					}
				}
				Log.d(TAG, "loadStamp getStamp success");
			} else {
				errorType = ERROR_SERVER_RUN_EXCEPTIONALLY;
				errorMsg = iMsg.getError();
			}
		} catch (ConnectException e) {
			errorType = ERROR_SERVER_CONNECT_FAILED;
		} catch (Exception ex) {
			errorType = ERROR_SERVER_CLIENT_EXCEPTION_OCCURRED;
			Log.v(TAG, "ex = "+ex.getMessage());
			ex.printStackTrace();
		}
		Log.d(TAG,"loadStamp 111");
		return signInfoList;
	}
	
	/**
	 * 判断手机网络是否可用
	 * @param context Context
	 * @return true 可用,false 不可用
	 */
	public static boolean checkNetConnected(Context context) {
		// Returns true as soon as any network from getAllNetworkInfo is CONNECTED; a missing
		// service or an empty array gives false.
		ConnectivityManager connectivity = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] infos = connectivity.getAllNetworkInfo();
			if (infos != null && infos.length > 0) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}		
			}
		}
		return false;
	}
	
	/**
	 * Splits one comma-separated record: field 0 is the stamp number, fields 1 and 2 joined form
	 * the file name, and field 5 carries both a 65-character alphabet and the encoded stamp data.
	 * When keyType is 1, the alphabet is the first 65 characters and the data follows. Otherwise
	 * the first 32 characters are skipped, the alphabet is characters 32 to 96 and the data starts
	 * at 97, so a 200-character field gives 103 characters of data. userInfo is split on commas
	 * into the key serial, user name and company name.
	 */
	private static SignatureInfo analyze(String signData, String keyType, String userInfo) {
		SignatureInfo signatureInfo = new SignatureInfo();
		Log.d(TAG, "signData = "+signData);
		String netSig = null;
		String md5 = null;
		if (!TextUtils.isEmpty(signData)){
			String[] splitStr = signData.split(",");
			signatureInfo.setSignSN(splitStr[0]);
			String fileName = splitStr[1] + splitStr[2];
			signatureInfo.setFileName(fileName);
			if("1".equals(keyType)){
				md5=splitStr[5].substring(0,65);
				netSig=splitStr[5].substring(65);
			}else {
				md5=splitStr[5].substring(32,97);
				netSig=splitStr[5].substring(97);
			}
			
		}
		// When signData is empty, netSig and md5 stay null. decode then uses its default alphabet,
		// but data.getBytes throws NullPointerException, and loadStamp's handler catches it.
		byte[] signDataBase64 = decode(netSig, "UTF-8", md5);
		
		signatureInfo.setSignData(signDataBase64);
		String[] userinfoStr = userInfo.split(",");
		signatureInfo.setKeySN(userinfoStr[0]);
		signatureInfo.setUserName(userinfoStr[1]);
		signatureInfo.setCompName(userinfoStr[2]);
		
		return signatureInfo;
	}
	
	/**
	 * Decodes text four characters at a time in the style of Base64, mapping each character to its
	 * position in alphabet; a null or empty alphabet selects the standard one. Positions are
	 * packed as 6-bit groups, so positions 19, 22, 5 and 46 give the bytes (19<<2)+(22>>4)=77,
	 * ((22&15)<<4)+(5>>2)=97 and ((5&3)<<6)+46=110. Position 64 equals the code of '@', so the
	 * 65th alphabet character works as padding, as do slots past the end of input. Characters not
	 * in the alphabet map to 65 and still produce bits.
	 */
	private static byte[] decode(String data, String enc, String alphabet) {
        ByteArrayOutputStream outotbuf = new ByteArrayOutputStream();
        byte obuf[] = new byte[4];
        byte bytesrc[] = null;
        byte ch;
        int i = 0;
        int n = 0;
        String base64Alphabet;

        try {
            if ((alphabet == null) || ("".equalsIgnoreCase(alphabet)))
                alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

            base64Alphabet = alphabet;

            try {
                bytesrc = data.getBytes(enc);
            } catch (UnsupportedEncodingException ex) {
                // do nothing
            }

            while (i < bytesrc.length) {
                for (n = 0; n <= 3; n++) {
                    if (i >= bytesrc.length) {
                        obuf[n] = '@';
                    } else {
                        // The byte is widened to an int for indexOf. Bytes above 127 become
                        // negative and never match, so they map to 65.
                        ch = (byte)base64Alphabet.indexOf(bytesrc[i]);
                        if (ch < 0)
                            ch = 65;
                        obuf[n] = ch;
                    }
                    i++;
                }

                outotbuf.write((byte)(((((byte)(obuf[0] & 0x3f)) << 2) + ((byte)((obuf[1] & 0x30) >> 4)))));
                // A padding marker in the third slot gives one output byte, a marker in the fourth
                // slot gives two, and a full group gives three.
                if (obuf[2] != '@') {
                    outotbuf.write((byte)((((byte)(obuf[1] & 0x0f)) << 4) + ((byte)((obuf[2] & 0x3c) >> 2))));
                    if (obuf[3] != '@')
                        outotbuf.write((byte)((byte)(((byte)(obuf[2] & 0x03)) << 6) + (byte)(obuf[3] & 0x3f)));
                }
            }
        } catch (StringIndexOutOfBoundsException ex) {
            // keep what was decoded so far
        }

        // Whatever was written before a StringIndexOutOfBoundsException is returned, so partly bad
        // input gives a shorter array rather than an error.
        byte[] retb = outotbuf.toByteArray();
        try {
            outotbuf.close();
        } catch (IOException ex) {
            // do nothing
        }
        return retb;
    }
	
	/**
	 * Reads in 1024-byte chunks until end of stream and returns every byte read. The stream is
	 * closed here, so callers must not use it afterward.
	 */
	private static byte[] readStream(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		inputStream.read(buffer);
		inputStream.close();
		return baos.toByteArray();
	}
	
}
