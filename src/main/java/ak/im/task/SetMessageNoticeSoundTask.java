/*
 * Sends a push-sound switch setting to the server as an XMPP IQ and brings the switch button in
 * line with the reply. doInBackground returns one of three results: true for a successful reply,
 * false for a reply that is not a success, and null for a timeout or any exception. onPostExecute
 * flips the button back for false or null, and for true stores the button's checked state as the
 * pushsoundswitch privacy switch.
 */
package ak.im.task;

import ak.im.sdk.manager.AppLockHolder;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;
import app.smack.PushSoundSwitchIQ;
import ak.view.AKSwitchBtn;

import android.os.AsyncTask;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;

public class SetMessageNoticeSoundTask extends AsyncTask<Void,Void,Boolean> {
    private String settingKey;
    private String value;
    /**
     * The button is read and, on failure, reverted in onPostExecute; it is never changed on the
     * background thread.
     */
    private AKSwitchBtn switchBtn;//操作那个按键

    public SetMessageNoticeSoundTask(String settingKey, String value, AKSwitchBtn switchBtn){
        this.settingKey=settingKey;
        this.value=value;
        this.switchBtn=switchBtn;
    }

    @Override
    protected Boolean doInBackground (Void ...params){
        Thread.currentThread().setName("set-msg-notice-task");
        XMPPConnection mConnection=XMPPConnectionManager.Companion.getInstance().getConnection();
        PushSoundSwitchIQ request=new PushSoundSwitchIQ(settingKey,value);
        // The collector is filtered on the request's stanza id and created before sending, so the
        // reply cannot arrive before something is listening for it.
        StanzaCollector mCollector= mConnection.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        try {
            mConnection.sendStanza(request);
            // Waits up to Smack's default reply timeout; nextResult returns null when no matching
            // reply arrives in time.
            PushSoundSwitchIQ response = (PushSoundSwitchIQ) mCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            mCollector.cancel();
            // Null is returned, not false, so that onPostExecute can tell "no reply" apart from a
            // refused setting; both still revert the button.
            if(response==null) {
                Log.i("SetMessageNoticeSoundTask","server_unavaiable on doingBackground");
                return null;
            }
            if(response.isSuccess()) {
                // On success, the sync version for my_private_info is moved to the version code
                // the server returned.
                SyncManager.getSingleton().updateSyncInfo("my_private_info",response.getVersionCode());
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached only when a reply arrived but isSuccess was false.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean value) {
        super.onPostExecute(value);
        // Reverting inverts the button's current checked state without firing its change event, so
        // no new request is triggered.
        if(value==null){
            Log.i("SetMessageNoticeSoundTask","server_unavaiable on postExtion");
            switchBtn.setCheckedImmediatelyNoEvent(!switchBtn.isChecked());
            return;
        }
        if(value){
            Log.d("SetMessageNoticeSoundTask","set MessageNoticeSound success");
            // The button's present checked state is what gets stored, not the value string that
            // was sent.
            AppLockHolder.Companion.getInstance().setPrivacySwitch(switchBtn.isChecked(), "pushsoundswitch");
        }else if(!value){
            Log.d("SetMessageNoticeSoundTask","set MessageNoticeSound fail");
            switchBtn.setCheckedImmediatelyNoEvent(!switchBtn.isChecked());
        }
    }

}
