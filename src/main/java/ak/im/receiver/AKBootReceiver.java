/*
 * Starts the core service when its broadcast arrives. The exception is an app in the background on
 * Android O or later, where starting a background service throws, so it posts a TokenHolder event
 * tagged "boot-receiver" for another component to act on.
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

public class AKBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){
        Log.i("AKBootReceiver","rev :boot receiver:" + intent.getAction());
        //后台不能直接起service 发事件处理
        boolean isInBg = AKApplication.isAppInBackground;
        if(isInBg && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            EventBusUtils.sendEvent(new TokenHolder("boot-receiver"));
            Log.w("AKBootReceiver","run bg can not start service so send check login event-boot-receiver");
        }else {
            AkeyChatUtils.startAKCoreService(context);
        }
    }
}
