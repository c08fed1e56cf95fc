/*
 * Runs a ResultAction again and again while it returns -1, sleeping three seconds between attempts
 * as long as the connection is authenticated. After a failure with no connection or an
 * unauthenticated one, or on the third failure, it calls giveUpReconnect and stops.
 * giveUpReconnect turns automatic login off and disconnects. isSuccess() reports the outcome after
 * execute(). Example: fail (count becomes 1), fail (count becomes 2), fail, then give up, so the
 * action runs at most three times.
 */
package app.handler;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 如果失败,默认只尝试2次,2次后,会强制disconnect
 */
public class XmppExecutor {
    private final String name;
    /**
     * The 3-second delay is converted to milliseconds for Thread.sleep.
     */
    private final long retryDelayMs;
    final private  ResultAction action;
    private String tag = "XMPPExecutor";

    /**
     * Stays false on a new executor until execute() ends with 0.
     */
    private boolean success;

    public XmppExecutor(ResultAction action, String name) {
        this.action = action;
        this.name = name;
        long DELAY_RECONNECT = 3;
        retryDelayMs = DELAY_RECONNECT * 1000;
    }

    private void giveUpReconnect() {
        XMPPConnectionManager.Companion.getInstance().setDoLogin(false);
        String pwd = AppConfigManager.getInstance().getPassword();
        // Login is turned off in every case, but the disconnect happens only when the stored
        // password is longer than four characters; otherwise this only logs.
        if (pwd != null && pwd.length() > 4)
            XMPPConnectionManager.Companion.getInstance().disconnect("");
        else
            Log.w(tag, "password is null,give up reconnect");
    }

    public void execute() {
        int failedTimes = 0;
        int ret;
        do {
            ret = action.execut();
            XMPPConnection con = XMPPConnectionManager.Companion.getInstance().getConnection();
            // Reached on the third failure, because failedTimes counts earlier failures starting
            // from 0.
            if (ret == -1 && failedTimes >= 2) {
                //重连及重登陆
                Log.w(tag, name + " failed times over 3,need reconnect");
                giveUpReconnect();
                break;
            }
            if (ret == -1) {
                Log.w(tag, name + " failed times:" + failedTimes);
                // When the connection is missing or not authenticated, a retry is pointless, so
                // the executor gives up at once.
                boolean bxmppnull = (con == null || !con.isAuthenticated());
                if (bxmppnull) {
                    Log.w(tag, "app is offline do not retry skip it");
                    giveUpReconnect();
                    // Returning here skips the outcome update, so isSuccess() keeps its earlier
                    // value.
                    return;
                }else{
                    try {
                        Thread.sleep(retryDelayMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                failedTimes++;
            }
        } while (ret == -1);
        // A return value other than -1 or 0 ends the loop but leaves success unchanged.
        if (ret == -1)
            success = false;
        else if (ret == 0)
            success = true;
        Log.i(tag, "xmpp execute:" + name + " success?:" + success);
    }

    public boolean isSuccess() {
        return success;
    }
}
