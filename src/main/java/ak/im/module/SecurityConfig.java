/*
 * Holds an account's security settings as plain fields, with getters and setters, and offers
 * uploadConfig to push one property to the server off the calling thread. uploadConfig builds an
 * UploadConfigThread and starts it with exec. The background step asks UserManager to send the
 * given key, turns the reply into a Boolean, and hands it to the caller's ResultCallback. Apart
 * from the constraint flag, which starts as false, the fields start at Java defaults until a
 * setter runs.
 */
package ak.im.module;

import app.handler.ResultCallback;

import ak.im.sdk.manager.UserManager;
import ak.im.task.BaseAsyncTask;

/**
 * Bean of account security configuration
 */
public class SecurityConfig {
    private static final String TAG = "SecurityConfig";
    /**
     * Secret mode passcode.
     */
    private String secModePasscode;
    /**
     * auto close setting
     */
    private boolean autoClose;
    /**
     * scan ab key before login
     */
    private boolean isScanABKey;
    /**
     * whether to hide the switch of Secret mode
     */
    private boolean isSecModeSwitchHide;
    /**
     * Locking mode of the app.
     */
    private int lockMode;
    /**
     * the code of pattern unlock
     */
    private String patternUnlockCode;
    /**
     * whether to constraint un secure mode
     */
    private boolean mConstraintUnSec = false;


    public int getLockMode() {
        return lockMode;
    }

    public String getPatternUnlockCode() {
        return patternUnlockCode;
    }

    public String getSecModePasscode() {
        return secModePasscode;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public boolean isConstraintUnSec() {
        return mConstraintUnSec;
    }

    public boolean isScanABKey() {
        return isScanABKey;
    }

    public boolean isSecModeSwitchHide() {
        return isSecModeSwitchHide;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setConstraintUnSec(boolean constraintUnSec) {
        mConstraintUnSec = constraintUnSec;
    }

    public void setLockMode(int lockMode) {
        this.lockMode = lockMode;
    }

    public void setPatternUnlockCode(String patternUnlockCode) {
        this.patternUnlockCode = patternUnlockCode;
    }

    public void setScanABKey(boolean scanABKey) {
        isScanABKey = scanABKey;
    }

    public void setSecModePasscode(String secModePasscode) {
        this.secModePasscode = secModePasscode;
    }

    public void setSecModeSwitchHide(boolean secModeSwitchHide) {
        isSecModeSwitchHide = secModeSwitchHide;
    }

    @Override
    public String toString() {
        return "SecurityConfig{" +
                "secModePasscode='" + secModePasscode + '\'' +
                ", autoClose=" + autoClose +
                ", isScanABKey=" + isScanABKey +
                ", isSecModeSwitchHide=" + isSecModeSwitchHide +
                ", lockMode=" + lockMode +
                ", patternUnlockCode='" + patternUnlockCode + '\'' +
                ", mConstraintUnSec=" + mConstraintUnSec +
                '}';
    }

    /**
     * Returns at once, and the outcome arrives later through listener.onResult. A null listener is
     * allowed: the upload still runs and its result is dropped. Only key is passed on; the task
     * itself reads none of this object's fields.
     */
    public void uploadConfig(final ResultCallback listener, String key) {
        new UploadConfigThread(listener, key).exec();
    }

    /**
     * An inner, non-static task, so each instance keeps a reference to the SecurityConfig that
     * created it. Its String varargs are ignored, and the key comes from the constructor instead.
     */
    private class UploadConfigThread extends BaseAsyncTask<String, Void, Boolean> {
        private String key;
        private ResultCallback mListener;

        public UploadConfigThread(ResultCallback mListener, String key) {
            this.key = key;
            this.mListener = mListener;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Gives true only when the manager replies with exactly "success". Any other reply,
            // including null, gives false, because equals is called on the literal rather than on
            // the reply.
            return "success".equals(UserManager.getInstance().setMyPropertiesToServer(key));
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The null check lets callers fire and forget. The result is still computed and simply
            // not delivered.
            if (null != mListener) {
                mListener.onResult(aBoolean);
            }
        }
    }
}
