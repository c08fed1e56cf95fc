/*
 * Sends every pjsua2 log entry to the app log under the VOIP-SIP tag; a message containing
 * "Terminated" also queries the current call first.
 */
package org.pjsip.pjsua2.app;

import ak.im.utils.Log;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

public class SipLogWriter extends LogWriter{
    @Override
    public void write(LogEntry entry) {
        String msg = entry.getMsg();
        if (msg!=null&&msg.contains("Terminated")){
            VoIpManager.getInstance().getmCurrentCall();
        }

        Log.i("VOIP-SIP",entry.getMsg());
    }
}
