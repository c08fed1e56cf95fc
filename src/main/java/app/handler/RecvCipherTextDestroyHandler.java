/*
 * Opens the CipherDestroyWaittingActivity screen for a received ciphertext destroy request,
 * passing the destroy time and the message id as intent extras.
 */
package app.handler;

import ak.im.ui.activity.CipherDestroyWaittingActivity;
import ak.im.utils.Log;

import android.content.Context;
import android.content.Intent;

import app.res.AppContextHolder;

public class RecvCipherTextDestroyHandler implements ExecutableTask{

    private final String logTag;
    private String messageId;
    private String destroyTime;
    private Context context;

    public RecvCipherTextDestroyHandler(String messageId, String destroyTime, Context context){
        this.messageId = messageId;
        this.destroyTime = destroyTime;
        this.context = context;
        logTag = getClass().getName();
    }

    @Override
    public void execute() {
        Log.i(logTag,"RecvCipherTextDestroyHandler::"+destroyTime);
        try {
            Intent mIntent = new Intent();
            // The target class is resolved against the given context, but the activity is started
            // from the application context in AppContextHolder. Android requires
            // FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context.
            mIntent.setClass(context, CipherDestroyWaittingActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("hideAll_CipherMessages_time", destroyTime);
            mIntent.putExtra("message_id", messageId);
            AppContextHolder.get().startActivity(mIntent);
        } catch(Exception e){
            e.printStackTrace();
            Log.e(logTag, "recv cipher error");
        }
    }
}
