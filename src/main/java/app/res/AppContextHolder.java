/*
 * Keeps one shared Context in a lazily created singleton and uses it to send broadcasts whose
 * actions come from AppConstants, some with extras. init must be called with a non-null context
 * before any send or get. Until then getContext returns null, and each send method fails with a
 * NullPointerException at sendBroadcast. init only fills an empty holder, while resetContext
 * replaces the held context unconditionally.
 */
package app.res;

import ak.application.AKApplication;
import ak.im.module.Notice;
import ak.im.module.User;

import android.content.Context;
import android.content.Intent;

/**
 * Provides a static holder for application context
 */

public class AppContextHolder {
    private Context context = null;

    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile AppContextHolder instance = null;

    public void init(Context appContext){
        if(context==null){
            context = appContext;
        }

    }

    public void resetContext(Context context){
    	this.context=context;
    }


    private Context getContext(){
        return this.context;
    }

    private AppContextHolder()
    {}

    /**
     * The first, unsynchronised check skips locking once the instance exists. The second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static AppContextHolder getInstance(){
        if(instance == null){
            synchronized (AppContextHolder.class) {
                if(instance == null){
                    instance = new AppContextHolder();
                }
            }
        }
        return instance;
    }

    public static void sendRefreshGroupListBrocast() {
        Intent intent = new Intent(AppConstants.refreshGroupListAction);
        getInstance().getContext().sendBroadcast(intent);
    }

    public static void sendRefreshNoticeBroadcast() {
        Intent intent = new Intent(AppConstants.refreshNoticeAction);
        getInstance().getContext().sendBroadcast(intent);
    }

    /**
     * The aim_group extra is added only for a non-null jid, so in that case receivers see the
     * extra as absent rather than null.
     */
    public static void sendRefreshGroupInfoBrocast(String room_jid){
        Intent intent = new Intent(AppConstants.refreshGroupInfoAction);
        if(room_jid!=null) {
            intent.putExtra("aim_group", room_jid);
        }
        getInstance().getContext().sendBroadcast(intent);
    }

    /**
     * user must not be null, because its JID is read to fill the aim_user extra.
     */
    public static void sendRefreshUserInfo(User user,String presenceText) {
        Intent intent = new Intent(AppConstants.rosterPresenceChangedAction);
      intent.putExtra("aim_user", user.getJID());
        getInstance().getContext().sendBroadcast(intent);
    }

    public static void sendRefreshNoticeBrocastForAddFreindOver(Notice notice) {
        Intent intent = new Intent();
        intent.setAction(AppConstants.rosterSubscribeAction);
        intent.putExtra("aim_notify", notice);
        getInstance().getContext().sendBroadcast(intent);
    }

    public static void sendRefreshMsgBroadcast() {
        Intent intent = new Intent(AppConstants.refreshMsgAction);
        getInstance().getContext().sendBroadcast(intent);
    }


    /**
     * 发送停止服务的广播
     * @param needClearUsername 是否需要清除已经输入的用户名，true表示清除，false表示不清除
     * @param needClearPwd 是否需要清除已经输入的密码，true表示清除，false表示不清除
     * @param needKillProcess 是否需要结束进程，true表示需要，false表示不需要
     */
    public static void sendStopService(boolean needClearUsername, boolean needClearPwd,boolean needKillProcess){
        // Delegates to the full overload with needClearData and needRestart both false.
        sendStopService(needClearUsername,needClearPwd,needKillProcess,false,false);
    }
    public static void sendStopService(boolean needClearUsername, boolean needClearPwd,
                                       boolean needKillProcess, boolean needClearData, boolean needRestart) {
    	Intent i = new Intent(AppConstants.stopServiceAction)
                .putExtra("stop_service_need_clear_username",needClearUsername)
                .putExtra("stop_service_need_clear_pwd",needClearPwd)
                .putExtra("stop_service_need_clear_data",needClearData)
                .putExtra("need_kill_process", needKillProcess);
    	// need_restart is written only when it is true, so a receiver must treat a missing extra
    	// as false.
    	if(needRestart){
    		i.putExtra("need_restart",needRestart);
    	}
        getInstance().getContext().sendBroadcast(i);
    }



    public static Context get(){
        return getInstance().getContext();
    }

    /**
     * Returns whatever AKApplication.getResourceForString gives, not the context held here.
     */
    public static Context getResource() {
        return AKApplication.getResourceForString();
    }


}
