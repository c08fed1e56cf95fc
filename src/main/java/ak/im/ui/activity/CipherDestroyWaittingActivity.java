/*
 * Holds the user on a non-cancelable spinner while a worker thread hides all cipher messages up to
 * the end date from the extra "hideAll_CipherMessages_time" and resets every session to that date.
 * When the work finishes, the worker messages a main-thread Handler. The Handler broadcasts
 * deleteAllCipherMsgAction with the "message_id" extra, posts ChatMessageFlags, dismisses the
 * dialog and closes the activity. The back button is disabled for the whole time.
 */
package ak.im.ui.activity;

import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import ak.im.event.ChatMessageFlags;

import app.res.AppConstants;
import app.res.AppContextHolder;
import app.res.StringIds;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a waiting dialog while all cipher messages are hidden.
 *
 * */
public class CipherDestroyWaittingActivity extends Activity {
    protected ProgressDialog progressDialog = null;
    private String messageId;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so dismissing the dialog and finishing run on the UI thread. Only
     * message 71, sent by the worker, is acted on.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what== 71){
                Intent intent = new Intent(AppConstants.deleteAllCipherMsgAction);
                // Receivers get the id of the message that triggered the reset, under the key
                // "delete_all_cipher_msg_action".
                intent.putExtra("delete_all_cipher_msg_action", messageId);
                AppContextHolder.get().sendBroadcast(intent);
                EventBus.getDefault().post(new ChatMessageFlags(null,true,false));
                dismissProgressDialog();
                finish();
            }
        }
    };


    private void dismissProgressDialog(){
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    private ProgressDialog showProgressDialog(){
        String title = ResourceUtils.getString(this, StringIds.please_wait);
        String msg = ResourceUtils.getString(this, StringIds.reset_cipher);
        return showProgressDialogWithTitle(title,msg,-1);
    }

    /**
     * The dialog is created once and reused, so later calls only update the title and message and
     * show it again. A style above zero picks a theme. showProgressDialog passes -1, which gives
     * the default constructor. An empty title leaves the previous title in place.
     */
    private ProgressDialog showProgressDialogWithTitle(String title,String msg,int style) {
        if(progressDialog==null){
            if(style>0){
                progressDialog = new ProgressDialog(this,style);
            }else{
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }

        if(!TextUtils.isEmpty(title)){
            progressDialog.setTitle(title);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
        return progressDialog;
    }

    public void hideAllCipherMessages(final String endDateStr) {
        new Thread(){
            public void run() {
                // The spinner stays up for at least 500 ms. For example, work that takes 120 ms is
                // followed by a 380 ms sleep, while work that takes 700 ms gets no sleep.
                long startTime = System.currentTimeMillis();
                MessageManager.getInstance().hideAllCipherMessages(endDateStr);
                SessionManager.getInstance().resetAll(endDateStr);
                long cost = System.currentTimeMillis()-startTime;
                if(cost<500){
                    try {
                        Thread.sleep(500-cost);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The worker cannot touch the dialog or the activity, so it hands completion to
                // the main-thread handler.
                handler.sendEmptyMessage(71);
            }
        }.start();
    }

    /**
     * The empty body keeps the user from leaving the screen while the messages are being hidden.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("CipherDestroyWaittingActivity","on creat a");
        String endDateStr = getIntent().getStringExtra("hideAll_CipherMessages_time");
        messageId = getIntent().getStringExtra("message_id");
        showProgressDialog();
        hideAllCipherMessages(endDateStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("CipherDestroyWaittingActivity","on destroy a");
        // The dialog is dismissed here as well, in case the activity is destroyed before message
        // 71 arrives, so the dialog window does not outlive its activity.
        dismissProgressDialog();
    }
}
