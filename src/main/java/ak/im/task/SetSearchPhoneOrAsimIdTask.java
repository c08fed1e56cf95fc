/*
 * Turns phone-number search or ID search on or off on the server, then mirrors the result on the
 * device. The work runs off the main thread: a SearchSwitchIq is sent over the current XMPP
 * connection, and the matching reply becomes "success", "fail" or null. On the UI thread, success
 * stores the switch state through AppLockHolder. A failure shows a toast and flips the switch
 * back, but only if a button was first handed in through setCurrBtn.
 */
package ak.im.task;

import ak.im.sdk.manager.AppLockHolder;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import app.smack.SearchSwitchIq;
import ak.view.AKSwitchBtn;

import android.content.Context;
import android.os.AsyncTask;

import ak.im.event.ToastEvent;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;

import app.res.StringIds;

public class SetSearchPhoneOrAsimIdTask extends AsyncTask<Void, Void, String> {
    private final String TAG = "SetSearchPhoneOrAsimIdTask";
    private String searchId;
    private String switchState;
    private boolean isPhoneSearch;
    private Context context;
    private AKSwitchBtn switchBtn;
    public SetSearchPhoneOrAsimIdTask(String s, String state, boolean isPS, Context c){
        super();
        searchId = s;
        this.switchState = state;
        isPhoneSearch = isPS;
        context = c;
    }
    @Override
    protected String doInBackground(Void... voids) {
        Thread.currentThread().setName("set-phone-task");
        XMPPConnection conn = XMPPConnectionManager.ConnectionState.getInstance().getConnection() ;
        SearchSwitchIq phoneIq = new SearchSwitchIq(searchId, switchState,isPhoneSearch,false);
        // The collector is registered before sending, so a fast reply cannot be missed, and its
        // filter only accepts the stanza whose id matches this IQ.
        StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(phoneIq.getStanzaId()));
        try {
            conn.sendStanza(phoneIq);
            // This blocks for at most Smack's default reply timeout, and null here means no reply
            // came in time.
            SearchSwitchIq resultPhoneIq = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // Cancelling the collector stops the connection from queuing more stanzas into it.
            collector.cancel();
            if (resultPhoneIq == null) {
                Log.i(TAG, "server_unavaiable");
                return null;
            } else if(resultPhoneIq.isSuccess()){
                // The version code from the server is recorded under "my_private_info" for sync
                // bookkeeping.
                SyncManager.getSingleton().updateSyncInfo("my_private_info",
                        resultPhoneIq.getVersionCode());
                return "success";
            } else {
                return "fail";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception ends up here as null, which onPostExecute treats as a network error.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if("success".equals(s)){
            Log.i(TAG, "set success");
            // Only the exact string "on" counts as checked; every other state stores false.
            boolean checked = "on".equals(switchState);
            String pattern = isPhoneSearch?"phonesearch":"akeyidsearch";
            AppLockHolder.Companion.getInstance().setPrivacySwitch(checked, pattern);
        } else if("fail".equals(s)) {
            Log.i(TAG, "set fail-server-fail");
            resetToggleBtnStatus("server_err");
        } else {
            Log.i(TAG, "set fail-net err");
            resetToggleBtnStatus("net_err");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public void resetToggleBtnStatus(String err){
        // With no button set, a failure shows no toast and the switch is not reverted.
        if(switchBtn == null){
            return;
        }
        if("server_err".equals(err)) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.server_error_try_later));
        } else if("net_err".equals(err)) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.net_err_op_failed));
        }
        // For example, a failed request with state "off" re-checks the switch, and any other state
        // unchecks it.
        boolean checkedImmdiately = switchState.equals("off");//这里的checked和 前面链条中的checked是相反的。

        switchBtn.setCheckedImmediatelyNoEvent(checkedImmdiately);
    }

    public void setCurrBtn(AKSwitchBtn src){
        this.switchBtn = src;
    }
}
