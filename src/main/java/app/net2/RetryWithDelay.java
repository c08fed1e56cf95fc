package app.net2;

import ak.im.utils.Log;

import java.util.concurrent.TimeUnit;

/**
 * Sends each error either to a delayed re-run or on as the final error.
 */
public class RetryWithDelay implements pb.o_2<ib.z<? extends Throwable>, ib.z<?>> {

    private int maxRetries = 3;//最大重试默认次数
    private int retryCount = 0;//重试计数
    private int delayMillis = 3000;//重连的间隔时间，默认3秒

    public RetryWithDelay(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }


    public RetryWithDelay() {
    }

    @Override
    public ib.z<?> apply(ib.z<? extends Throwable> attempts) throws Exception {
        return attempts.flatMap(new pb.o_2<Throwable, ib.e0_2<?>>() {
            @Override
            public ib.e0_2<?> apply(Throwable throwable) throws Exception {
                // The count lives on the instance, so one instance shares its budget across
                // everything it is applied to. With the defaults that is three re-runs, 3000 ms
                // apart, and the fourth error ends it.
                if (++retryCount <= maxRetries) {
                    //会让obser重新执行
                    Log.w("RetryWithDelay", "get error, it will try after " + delayMillis
                            + " millisecond, retry count " + retryCount);
                    return ib.z.timer(delayMillis, TimeUnit.MILLISECONDS);
                } else {
                    return ib.z.error(throwable);
                }
            }
        });
    }
}
