/*
 * Stops the Service given at construction whenever a broadcast arrives, whatever its action; a
 * receiver built with a null service only logs.
 */
package ak.im.receiver;

import ak.im.utils.Log;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StopServiceReceiver extends BroadcastReceiver {
    private Service service;
    public StopServiceReceiver(Service s){
        service = s;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("StopServiceReceiver", "recv stop service");
        if (service != null)
            service.stopSelf();
    }
}
