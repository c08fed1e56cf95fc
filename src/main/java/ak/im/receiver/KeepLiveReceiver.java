/*
 * Follows the same routine as the boot receiver for keep-alive broadcasts. It starts the core
 * service directly unless the app is backgrounded on Android O or newer, and then it posts a
 * TokenHolder tagged "receiver" instead, so handlers can tell the two sources apart.
 */
package ak.im.receiver;

import ak.application.AKApplication;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ak.im.event.TokenHolder;

public class KeepLiveReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("KeepLiveReceiver","rev :KeepLiveReceiver,action:" + intent.getAction());
        //后台不能直接起service 发事件处理
        boolean isInBg = AKApplication.isAppInBackground;
        if(isInBg && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//后台起service会抛异常
            EventBusUtils.sendEvent(new TokenHolder("receiver"));
            Log.w("KeepLiveReceiver","run bg can not start service so send check login event");
        }else {
            AkeyChatUtils.startAKCoreService(context);
        }
    }
}
