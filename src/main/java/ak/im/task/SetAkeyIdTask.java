/*
 * Changes the current user's AKey id on the server in the background and reports the outcome to an
 * OperationCallback. Errors reported by UserManager through errorListener are kept in errorCode
 * and errorInfo, which onPostExecute passes to callback.fail.
 */
package ak.im.task;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;

import android.content.Context;
import android.os.AsyncTask;

import app.handler.OperationCallback;
import ak.im.listener2.ErrorInfoListener;

import com.asim.protobuf.Akeychat;

public class SetAkeyIdTask extends AsyncTask<Void,Void,Boolean> {
    private Akeychat.UserPublicSetResponse response;
    /**
     * Stays 0 with an empty errorInfo unless UserManager reports an error through the listener.
     */
    private int errorCode=0;
    private String errorInfo="";
    private String akeyId;
    private OperationCallback callback;
    private ErrorInfoListener errorListener;
    public SetAkeyIdTask(String name, String akeyId, Context context, OperationCallback callback){
        this.akeyId=akeyId;
        this.callback=callback;
        errorListener =new ErrorInfoListener() {
            @Override
            public void setErrorInfo(int errorCode, String errorInfo) {
                SetAkeyIdTask.this.errorCode=errorCode;
                SetAkeyIdTask.this.errorInfo=errorInfo;
            }
        };
    }

    @Override
    protected Boolean doInBackground (Void ...params){
        Thread.currentThread().setName("set-ak-id-task");
        User u= UserManager.getInstance().getUserMe();
        // The current id is kept so that the in-memory user can be put back if the server update
        // fails.
        String originalId=u.getAkeyId();
        u.setAkeyId(akeyId);
        // The user object already carries the new id when it is sent; a null response is treated
        // as failure.
        response= UserManager.getInstance().updateUserPublicInfo(u,17, errorListener);
        if(response==null){
            // Restoring the previous id leaves the in-memory user as it was before the failed
            // update.
            u.setAkeyId(originalId);
            return false;
        }
        // On success, the server's version code is copied to the user before it is stored again as
        // the current user.
        u.setVersionCode(response.getVersioncode());
        UserManager.getInstance().setUserMe(u);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean value) {
        super.onPostExecute(value);
        if(value){
            callback.success();
        }else{
            callback.fail(errorCode,errorInfo);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
