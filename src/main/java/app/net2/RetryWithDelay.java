/*
 * RxJava retryWhen handler that resubscribes after a fixed delay for a limited number of errors,
 * then passes the error on.
 */
package app.net2;

import ak.im.utils.Log;

import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {

    private int maxRetries = 3;//最大重试默认次数
    /**
     * Lives in the instance and is never reset, so one instance counts every error it sees across
     * all streams that use it.
     */
    private int retryCount = 0;//重试计数
    private int delayMillis = 3000;//重连的间隔时间，默认3秒

    public RetryWithDelay(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }


    public RetryWithDelay() {
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> attempts) throws Exception {
        return attempts.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                // With the defaults, each of the first three errors waits 3000 ms, and the timer's
                // emission makes retryWhen resubscribe. The fourth error is emitted and ends the
                // stream.
                if (++retryCount <= maxRetries) {
                    //会让obser重新执行
                    Log.w("RetryWithDelay", "get error, it will try after " + delayMillis
                            + " millisecond, retry count " + retryCount);
                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                } else {
                    return Observable.error(throwable);
                }
            }
        });
    }
}
