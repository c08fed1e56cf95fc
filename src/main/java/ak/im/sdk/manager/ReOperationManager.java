/*
 * Holds ExecutableTasks waiting to run again and hands them to MessageManager.addHandlerIntoRecver
 * in one batch. Tasks are keyed by hashCode in a SparseArray, so adding the same task twice keeps
 * one entry. startReOperationList dispatches in ascending key order and then empties the list. The
 * public methods lock both the manager and the array; after destory, the next add creates a new
 * array.
 */
package ak.im.sdk.manager;

import ak.im.utils.Log;

import android.util.SparseArray;

import app.handler.ExecutableTask;

public class ReOperationManager {
    private SparseArray<ExecutableTask> reOperationList = null;

    public ReOperationManager() {
        reOperationList = new SparseArray<>();
    }

    static class ReOperationManagerHolder {
        private static ReOperationManager instance = new ReOperationManager();
    }

    /**
     * Returns the holder-created shared instance; the public constructor can still make separate
     * managers with their own lists.
     */
    public static ReOperationManager getIntance() {
        return ReOperationManagerHolder.instance;
    }

    /**
     * A null task fails at hashCode. After destory the array is recreated and the call repeats
     * itself; the manager lock is reentrant, so the nested call does not block.
     */
    public synchronized void addToReOperationList(ExecutableTask task) {
        if (reOperationList != null) {
            //方法内加锁
            synchronized (reOperationList) {
                Log.i("ReOperationManager", "addToReOperationList");
                reOperationList.put(task.hashCode(), task);
            }
        } else {
            Log.i("ReOperationManager", "addToReOperationList mReOperationList is null");
            reOperationList = new SparseArray<>();
            addToReOperationList(task);
        }
    }



    /**
     * Each stored task is dispatched once and the list is then cleared, so a task must be added
     * again to run again. Nothing happens after destory.
     */
    public synchronized void startReOperationList() {
        if (reOperationList != null) {
            //方法内加锁
            synchronized (reOperationList) {
                for (int i = 0; i < reOperationList.size(); i++) {
                    ExecutableTask task = reOperationList.valueAt(i);
                    if (task!=null){
                        Log.i("ReOperationManager", "startReOperationList");
                        MessageManager.addHandlerIntoRecver(task);
                    }
                }
            }
            clearReOperationList();
        } else {
            Log.i("ReOperationManager", "startReOperationList mReOperationList is null");
        }
    }

    private void clearReOperationList() {
        //方法内加锁
        if (reOperationList != null) {
            synchronized (reOperationList) {
                Log.i("ReOperationManager", "reSetReOperationList");
                reOperationList.clear();
            }
        } else {
            Log.i("ReOperationManager", "reSetReOperationList mReOperationList is null");
        }
    }

    /**
     * Sets the array to null as well as clearing it, so startReOperationList does nothing until
     * addToReOperationList creates a new array.
     */
    public synchronized void destory() {
        Log.i("ReOperationManager", "destroy");
        if (reOperationList != null) {
            synchronized (reOperationList) {
                reOperationList.clear();
                reOperationList = null;
            }
        }
    }
}
