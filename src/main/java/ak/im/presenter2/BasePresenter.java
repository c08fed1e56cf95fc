/*
 * Base for presenters that must be built on the main thread: the constructor throws
 * IllegalThreadStateException otherwise, keeps that thread for isRunMainThread and gives
 * subclasses a Handler posting to it.
 */
package ak.im.presenter2;

import android.os.Handler;
import android.os.Looper;

public class BasePresenter {
    protected Handler handler ;
    protected Thread thread;
    public BasePresenter(){
        handler = new Handler(Looper.getMainLooper());
        if(Looper.getMainLooper().getThread() != Thread.currentThread()){
            throw new IllegalThreadStateException("presenter impl should initialize in UI thread");
        }
        thread = Thread.currentThread();
    }

    /**
     * 是否运行在主线程
     */
    public boolean isRunMainThread(){
        return thread == Thread.currentThread();
    }
}
