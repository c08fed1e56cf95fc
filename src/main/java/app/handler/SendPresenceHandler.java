/*
 * Sends an available presence with the given status text, but only on an authenticated connection.
 * When the app config reports offline, no presence is sent. In that case, for any status other
 * than "update.info", the thread sleeps five seconds and then posts the status on the EventBus as
 * an OptionalText. A missing or unauthenticated connection is only logged.
 */
package app.handler;

import ak.im.event.OptionalText;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class SendPresenceHandler implements ExecutableTask{

    private String status;
    private final String logTag;

    public SendPresenceHandler(String status){
        logTag = "SendPresenceHandler";
        this.status = status;
    }

    @Override
    public void execute() {
        Log.i("SendPresenceHandler", "send presence to server,status:"+status);
        XMPPConnection conn = XMPPConnectionManager.state.getInstance().getConnection();
        if(conn != null && conn.isAuthenticated()) {
            AppConfigManager appConfigManager = AppConfigManager.getInstance();
            if(!appConfigManager.isOnline()){
                Log.w("SendPresenceHandler","is not online");
                if(!"update.info".equals(status)) {
                    try {
                        // Blocks the executing thread for 5000 ms. An interrupt cuts the wait
                        // short, but the event is still posted.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new OptionalText(status));
                }
                return;
            }
            Presence presence = new Presence(Presence.Type.available);
            presence.setStatus(status);
            // Send failures are only logged; the presence is not retried or queued.
            try {
                conn.sendStanza(presence);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.w("SendPresenceHandler", "not authenticated do not send presence");
        }
    }
}
