/*
 * Pairs a display name with an optional OpCallback; doOperation runs its execute only when a
 * callback was given, so a null one leaves the entry a no-op.
 */
package ak.im.module;

/**
 * AKEY选项操作类。包括显示文字和要执行的任务
 */

public class AKeyMenuOperation {
    private String mName;
    private OpCallback callback;
    public interface OpCallback {
        void execute();
    }

    public AKeyMenuOperation(String op_name, OpCallback operation) {
        mName = op_name;
        callback = operation;
    }
    public void doOperation(){
        if(callback != null)
            callback.execute();
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }


}
