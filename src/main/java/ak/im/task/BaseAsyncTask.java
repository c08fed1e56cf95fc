/*
 * Runs subclass tasks on AsyncTask's shared thread pool through exec; the default background step
 * only renames the thread and returns null.
 */
package ak.im.task;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    @Override
    protected Result doInBackground(Params... params) {
        Thread.currentThread().setName("ak-task-pool");
        return null;
    }

    public void exec(Params... params){
        executeOnExecutor(THREAD_POOL_EXECUTOR,params);
    }
}
