/*
 * Turns the static SOF_ calls of OrgUserSelectView, and the per-application PrivacySettingView
 * handle they return, into int-returning operations on one shared instance. When a driver-side
 * call fails, its nonzero result is replaced by OrgUserSelectView.SOF_GetLastError(). Handle
 * lookup, login, driver load and device scan failures instead map to the local codes 20 to 23.
 * getMessageByCode turns either kind of code into a Chinese message, and for the local codes it
 * also adds the message for the driver's last error. getDeviceList is the only method here that
 * loads a driver and the only one that uses the stored Context.
 */
package com.almetix.iappsignature;

import android.content.Context;

import java.util.List;

import sof.PrivacySettingView;
import sof.OrgUserSelectView;

public class LMUtil {
	public static String TAG = LMUtil.class.getSimpleName();
	public static final int SUCCESS_CODE = 0;
	/**
	 * Local codes start at 20, just above the driver codes 2 to 19 named in getMessageByCode, so
	 * one switch serves both ranges. The three codes below follow as 21, 22 and 23.
	 */
	public static final int GETAPPLIBINSTANCE_ERROR_CODE = 20;//获取应用实例错误
	public static final int LOGIN_PIN_ERROR_CODE = GETAPPLIBINSTANCE_ERROR_CODE + 1;//登陆PIN
	public static final int LOADLIBRARY_ERROR_CODE = GETAPPLIBINSTANCE_ERROR_CODE + 2;//加载驱动
	public static final int ENUMDEVICES_ERROR_CODE= GETAPPLIBINSTANCE_ERROR_CODE + 3;

	private Context context;
	private static LMUtil lmUtil;

	private LMUtil(Context context) {
		this.context = context;
	}

	/**
	 * Creates the instance lazily. Later calls ignore their Context, so the first caller's Context
	 * is the one getDeviceList keeps using.
	 */
	public static LMUtil getInstance(Context context) {
		if (null == lmUtil) {
			lmUtil = new LMUtil(context);
		}
		return lmUtil;
	}

	/**
	 * 功能：连接设备
	 *
	 * @param deviceName
	 *            设备名
	 * @return int 返回
	 */
	public int connect(String deviceName) {

		// The empty second argument is passed through unchanged. A nonzero return is swapped for
		// the driver's last error, so callers see 0 or a driver error code, never the raw return.
		int i = OrgUserSelectView.SOF_Connect(deviceName, "");
		if (i != 0) {
			i = OrgUserSelectView.SOF_GetLastError();
		}
		return i;
	}

	/**
	 * 功能：关闭连接
	 *
	 * @return void 返回
	 */
	public void disconnect() {
		OrgUserSelectView.SOF_Disconnect();
	}

	/**
	 * 功能：枚举应用
	 *
	 * @return int 返回
	 */
	public int enumApplication(List<String> appList) {
		// The driver fills the caller's list in place; the int only signals success or the last
		// error.
		int i = OrgUserSelectView.SOF_EnumApplication(appList);
		if (i != 0) {
			i = OrgUserSelectView.SOF_GetLastError();
		}
		return i;
	}


	/**
	 * 功能：枚举容器
	 *
	 * @param appName
	 * @return int 返回
	 */
	public int enumContainer(List<String> containerList, String appName) {
		int i;
		// The application is looked up by name on every call. A null handle returns 20 without
		// touching containerList.
		PrivacySettingView mAppHandle = OrgUserSelectView
				.SOF_GetInstance(appName);
		if (mAppHandle == null) {
			return GETAPPLIBINSTANCE_ERROR_CODE;
		}
		i = mAppHandle.SOF_EnumContainers(containerList);
		if (i != 0) {
			i = OrgUserSelectView.SOF_GetLastError();
		}
		return i;

	}

	/**
	 * 功能：获取容器信息
	 *
	 * @param appName
	 * @param pulSignKeyLen
	 * @param pulExchKeyLen
	 * @param pulSignCertLen
	 * @param pulExchCertLen
	 * @return int 返回
	 */
	public int getContainerInfo(String appName, String containerName,
								int[] pulContainerType, int[] pulSignKeyLen, int[] pulExchKeyLen,
								int[] pulSignCertLen, int[] pulExchCertLen) {
		int i;
		PrivacySettingView mAppHandle = OrgUserSelectView
				.SOF_GetInstance(appName);
		if (mAppHandle == null) {
			return GETAPPLIBINSTANCE_ERROR_CODE;
		}
		// The five int arrays are output parameters filled by the handle. The method itself
		// returns only the status.
		i = mAppHandle.SOF_GetContainerInfo(containerName, pulContainerType,
				pulSignKeyLen, pulExchKeyLen, pulSignCertLen, pulExchCertLen);
		if (i != 0) {
			i = OrgUserSelectView.SOF_GetLastError();
		}
		return i;
	}

	/***
	 * 枚举外设
	 *
	 * @param param
	 *            0:tf 1:ble
	 * @param deviceList
	 *            了解设备的key
	 */
	public int getDeviceList(List<String> deviceList, int param) {
		// Starting at -1 means any param other than 0 or 1 skips loading and lands in the
		// load-failure branch. For example, param 2 keeps -1, which is nonzero, so the method
		// returns 22.
		int result = -1;
		if (param == 0) {
			// Each branch registers a different driver class with its own id string and labels.
			// Only the devices of the driver just loaded are then enumerated.
			result = OrgUserSelectView.SOF_LoadLibrary(context, "0",
					"mToken TF/SD Card",
					"com.longmai.security.plugin.driver.tf.TFDriver", "TFKRSA");
		} else if (param == 1) {
			result = OrgUserSelectView.SOF_LoadLibrary(context, "1",
					"mToken K5 Bluetooth",
					"com.longmai.security.plugin.driver.ble.BLEDriver", "K5RSA");
		}

		if (result != 0) {
			result = LOADLIBRARY_ERROR_CODE;
		} else {
			// Enumeration runs only after a successful load. Its failure is reported as 23 rather
			// than the driver's own code, which getMessageByCode fetches afterwards.
			result = OrgUserSelectView.SOF_EnumDevices(context, deviceList);
			if (result != 0) {
				result = ENUMDEVICES_ERROR_CODE;
			}
		}
		return result;
	}

	public String getMessageByCode(int code) {
		// Any code without a case, such as 1 or a negative value, keeps this unknown-error text.
		String message = "未知错误";
		switch (code) {
			case SUCCESS_CODE:
				message = "成功";
				break;
			case 2:
				message = "数据格式或类型错误";
				break;
			case 3:
				message = "无效的密钥对";
				break;
			case 4:
				message = "未知算法";
				break;
			case 5:
				message = "系统版本过低，或不支持";
				break;
			case 6:
				message = "未知设备 或不合法的未知设备";
				break;
			case 7:
				message = "无效连接";
				break;
			case 8:
				message = "生成 APDU 失败";
				break;
			case 9:
				message = "未发现驱动程序 未发现驱动程序";
				break;
			case 10:
				message = "未发配置文件";
				break;
			case 11:
				message = "IO错误";
				break;
			case 12:
				message = "未发现设备";
				break;
			case 13:
				message = "连接失败";
				break;
			case 14:
				message = "写数据失败";
				break;
			case 15:
				message = "读数据失败";
				break;
			case 16:
				message = "安全认证失败";
				break;
			case 17:
				message = "权限不足";
				break;
			case 18:
				message = "通讯协议异常";
				break;
			case 19:
				message = "初始化错误";
				break;
			case GETAPPLIBINSTANCE_ERROR_CODE:
				// The added text comes from SOF_GetLastError() at the moment this method runs. It
				// should therefore be called right after the failing operation, before another
				// driver call changes the last error.
				message = "获取应用失败,请初始化设备,"
						+ getMessageByCode(OrgUserSelectView.SOF_GetLastError());
				break;
			case LOGIN_PIN_ERROR_CODE:
				message = "密码验证失败,请输入正确的密码 ";
				break;
			case LOADLIBRARY_ERROR_CODE:
				message = "加载驱动失败，"
						+ getMessageByCode(OrgUserSelectView.SOF_GetLastError());
				break;
			case ENUMDEVICES_ERROR_CODE:
				message = "扫描设备失败，"
						+ getMessageByCode(OrgUserSelectView.SOF_GetLastError());
				break;
			default:
				break;
		}
		return message;
	}

	/**
	 * 功能：登录应用
	 *
	 * @param appName
	 * @param pin
	 * @return int 返回
	 */
	public int login(String appName, String pin) {
		int i;
		PrivacySettingView mAppHandle = OrgUserSelectView
				.SOF_GetInstance(appName);
		if (mAppHandle == null) {
			return GETAPPLIBINSTANCE_ERROR_CODE;
		}
		// The retry count is filled by the handle but not passed back. Any login failure becomes
		// 21, whatever the driver's reason.
		int[] pulRetryCount = new int[1];
		i = mAppHandle.SOF_Login(pin, pulRetryCount);
		if (i != 0) {
			i = LOGIN_PIN_ERROR_CODE;
		}
		return i;
	}


}
