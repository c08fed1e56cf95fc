/*
 * Keeps a voice call running as a foreground service. onCreate builds the call notification with
 * id 10 and promotes the service with it, and onDestroy clears that same id. onStartCommand stops
 * the service when the intent is null or carries the stop_fg_service action. The id 10 must match
 * in all three places so the notification that is shown is the one that gets cleared.
 */
package ak.im.service;

import ak.im.sdk.manager.NoticeManager;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.res.AppContextHolder;
import app.res.StringIds;

public class VoipFgService extends Service {
    private Notification foregroundNotification = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w("VoipFgService","create notification service");
        foregroundNotification = NoticeManager.getInstance().dispatchVoipCallNotify(this, LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.notice_voice_call),10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From Android 14 a foreground service has to state its type when it starts, so the
            // microphone type is passed on those versions only.
            startForeground(10, foregroundNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(10,foregroundNotification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w("VoipFgService","destroy notification service");
        NoticeManager.getInstance().clearVoipCallNotify(10);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if(intent == null){
            Log.i("VoipFgService","intent is null, stop the service");
            stopSelf();
        }else {
			String action = intent.getAction();
            if("stop_fg_service".equals(action)){
                Log.w("VoipFgService","onStartCommand -> STOP");
                stopForeground(true);
                stopSelf();
            }else {
                Log.w("VoipFgService","onStartCommand -> START");
            }
        }
        // The delivery flags received here are handed back as the return value, and Android reads
        // that value as the restart mode.
        return flags;
    }
}
