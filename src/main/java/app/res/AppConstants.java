package app.res;

import ak.im.utils.FileUtil;

import android.os.Build;

/**
 * Holds process-wide constants and mutable state. Values built from other fields, such as pid and
 * the FileUtil paths, are fixed when the class first initializes. maxFileSize is a boxed Long of 3
 * * 1024 * 1024 = 3145728; compare it by value, since == on two Long objects tests identity.
 * securitySettingAction reuses abKeyStatusUpdateAction, so with pid 1234 it is
 * "SecuritySettingActivity.abkey.status.update1234".
 */
public final class AppConstants {
    /**
     * appDataPath is resolved once, when AppPaths is first used, and is not refreshed afterwards.
     */
    public static class AppPaths {
        /** 应用数据目录 */
        public static String appDataPath = FileUtil.getAppDataPath();

    }
    /**
     * This is read once while the class initializes, and every action string below is built from
     * that value. Later assignments to pid do not change them.
     */
    public static int pid = android.os.Process.myPid();
    /** Ends the actions of the app's own local broadcasts, as the actions below end with pid. */
    public static final String actionSuffix = String.valueOf(pid);
    /** 用于处理系统消息的broadcast action标识 */
    public static final String sysMsgAction="action_sys_msg"+pid;
    /** 用于判断是否重连的获取当前连接状态的广播标识 */
    public static final String reconnectStateAction="action_reconnect_state_"+pid;
	/** 当前登陆使用的帐号*/
    public static  String currentAccount = null;
	/** 上一次连接错误原因 */
	public static  String lastError="";

    /** 缓存文件夹路径 */
    public static final String cacheDirPath = FileUtil.getAppRootPath() + "/cache";

    /** 日志文件夹路径 **/
    public static final String logDirPath = FileUtil.getAppRootPath() + "/log";

    /** zt文件夹路径 **/
    public static final String ztDirPath = FileUtil.getAppRootPath() + "/zt";


    /** 好友列表删除Action*/
    public static final String rosterDeletedAction="roster.deleted"+pid;
    /** 用户状态改变Action*/
    public static final String rosterPresenceChangedAction="roster.presence.changed"+pid;
    /** 接收订阅通知Action*/
    public static final String rosterSubscribeAction="roster.subscribe"+pid;
    /** 接收控制信息的Action*/
    public static final String rosterNewCtrlMessageAction="roster.newctrlmessage"+pid;
    /** 需要刷新消息界面的Action*/
    public static final String refreshMsgAction="request.refresh.msg"+pid;
    /** 需要刷新群列表的Action*/
    public static final String refreshGroupListAction="request.refresh.grouplist"+pid;
    /** 需要刷新群资料的Action*/
    public static final String refreshGroupInfoAction = "request.refresh.groupinfo" + pid;
    /** 需要刷新好友验证的Action*/
    public static final String refreshNoticeAction="request.refresh.notice"+pid;
    /** 服务销毁的Action */
    public static final String stopServiceAction="request.stop.service"+"_"+pid;
    /** 需要发送文件的Action*/
    public static final String sendFileAction="immessage.sendfile"+pid;
    /** 定位选中消息的Action */
    public static final String positioningMsgListViewAction="positioning_msg_listview"+pid;
    /** 需要发送消息*/
    public static final String sendMessageAction="immessage.sendmessage"+pid;
    /** 已经发送消息的回执 action*/
    public static final String sendMessageResultAction="immessage.sendmessage.result"+pid;
    /** 群组销毁 action*/
    public static final String groupDestroyAction = "immessage.group.destroy"+pid;
    /** 群更新Action*/
    public static final String groupUpdateAction="immessage.group.update"+pid;
    /** 远程消息销毁广播*/
    public static final String galneZaAction="immessage.galneza"+pid;
    /** BUCK远程消息销毁广播*/
    public static final String buckGalneZaAction="immessage.buckremotedestroy"+pid;
    /** 消息销毁结果广播*/
    public static final String receiptsDestroyedAction="immessage.receipts.destroyed"+pid;
    /** auKey状态更新广播*/
    public static final String auKeyStatusUpdateAction="aukey.status.update"+pid;
    /** 删除联系人消息Action*/
    public static final String deleteContactMsgAction="delete_contact_msg_action"+pid;
    /** 发起群组消息销毁Receipt通知广播*/
    public static final String jidDeleteReceiptAction = "jid_delete_receipt_action"+pid;
    /** 群组消息销毁Receipt通知广播*/
    public static final String roomDestroyReceiptAction = "room_destroy_receipt_action"+pid;
    /** 删除用户的所有加密消息广播*/
    public static final String deleteAllCipherMsgAction = "delete_all_cipher_msg_action"+pid;
    /** 定位NTP时间的服务器列表 */
    public static final String[] ntpServers = new String[]{"time.pool.aliyun.com", "ntp.ntsc.ac.cn"};

    /**
     * The pid suffix ties each action to the current process, so a receiver must register with the
     * constant rather than the bare prefix. Most actions append the pid directly, for example
     * "request.refresh.msg1234", but stopServiceAction inserts "_" first, giving
     * "request.stop.service_1234".
     */
    public static final String clickChatTextViewAction = "click_chat_text_view_action" + pid;
    /** 消息销毁删除记录广播*/
    public static final String recvDestroyMsgDelMsgAction = "recv_destory_msg_del_msg_action"+ pid;
    /** 消息销毁不稳定删除记录广播*/
    public static final String recvDestroyUnstableDelMsgAction = "recv_destory_unstable_del_msg_action"+ pid;
    /**
     * These keys carry no pid suffix and are not final, so an assignment anywhere changes them for
     * every later reader.
     */
    public static String contactUsersKey = "contactUsers";
    public static String friendUsersKey = "friendUsers";
    public static String contactUsersTitleKey = "contactUsersTitle";
    public static String friendUsersTitleKey = "friendUsersTitle";
    public static String phoneUsersTitleKey = "phoneUsersTitle";
    /** 显示Toast广播*/
    public static final String showToastAction = "show_toast_action"+ pid;
    /** 删除首页会话广播 */
    public static final String deleteSessionHomeAction = "delete_session_home_action" + pid;
    /** 发起删除session通知通知广播*/
    public static final String sessionDeleteReceiptAction = "session_delete_receipt_action"+pid;
    /** 设置不稳定聊天消息销毁时长广播*/
    public static final String chatTimerSetAction = "newstable_chat_timer_set"+pid;
    /** The same broadcast under the name the unstable chat screen listens for. */
    public static final String unstableChatTimerSetAction = chatTimerSetAction;
    /** 安全退出程序*/
    public static final String stopAsimAppAction = "stop_asim_app_action_" + pid;
    /** 不稳定通话中广播*/
    public static final String unstableChatCallStateAction = "unstablechat_call_state_" + pid;
    /** abKey状态更新广播 */
    public static final String abKeyStatusUpdateAction = "abkey.status.update"+pid;
    /** 关闭abKey蓝牙连接 */
    public static final String abKeyBluetoothCloseAction = "abkey_bluetooth_close"+ pid;
    /** 安全设置界面的abKey状态更新广播*/
    public static final String securitySettingAction = "SecuritySettingActivity." + abKeyStatusUpdateAction;
    /** 需要刷新标题栏（安全模式颜色）的Action */
    public static final String REFRESH_TITLE_ACTION = "request.refresh.title" + pid;
    /** 收到通知时震动的脉冲*/
    public static final long[] vibratePattern = {0, 1000, 1000};
    /** 自定义表情文件的大小上限（字节） */
    public static final int EMOTICON_MB = 2 * 1024 * 1024;
    public static final long maxEmoticonSize = EMOTICON_MB;
    public static String purposeForVideoCall = "purpose_for_video_call";
    public static String purposeForIncomingVideoCall = "purpose_for_incoming_video_call";
    public static String purposeForRestore = "purpose_for_restore";
    public static String purposeForRestoreAlt = "purpose_for_restore";
    public static String passWorkflowIdKey = "pass-workflow-id";
    public static String passBaseIdKey = "pass-base-id";
    public static String selectedValueKey = "selected-value";
    /** 大文件的最大大小 */
    public static final Long maxFileSize = 3 * 1024 * 1024L;
    /** The largest image (bytes) that may be added as an emoticon: the same limit. */
    public static final long maxEmoticonSize = maxFileSize;
    /**
     * These stay null until assigned at run time, so readers must handle null.
     */
    public static String lastNetworkAddress = null;
    public static String lastServerAddress = null;
    public static String loopbackAddress="127.0.0.1";
    public static String anyAddress="0.0.0.0";
    /** 分隔符*/
    public static String separator = "/:::";
    /**
     * 10000000 matches both this check and isErrorCodeLimitFile. 10000002 and 10000003 match only
     * here.
     */
    public static boolean isErrorCodeLimit(int errorCode){
        return errorCode==10000000||
                errorCode==10000002||
                errorCode==10000003;

    }

    /**
     * This matches 10000000 and 10000001. 10000001 is not matched by isErrorCodeLimit.
     */
    public static boolean isErrorCodeLimitFile(int errorCode){
        return errorCode==10000000
                ||errorCode==10000001;
    }
    public static String lastUpdateInfo = null;
    /**
     * This is the zero-based form of the SDK level: SDK_INT 30 gives 29. It is set once at class
     * initialization.
     */
    public static int androidSdkIndex = Build.VERSION.SDK_INT - 1;
    public static int maxRetryCount = 30;
    public static String complainPurposeKey = "complain_purpose";
    public static String appVersionCodeKey = "app_version_code";
    public static String lastVersionInfo = null;
    /** 频次数 */
    public static final int[] zeroCounters = new int[]{0,0,0};
}
