/*
 * Holds shared RxJava transformers: applying applyObservableAsync through compose makes an
 * Observable subscribe on io and emit on the Android main thread.
 */
package ak.im.rx;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shared Rx transformers for the app's streams.
 */
public class RxTransformers {
    /**
     * Runs the upstream on the io scheduler and delivers its results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applyObservableAsync() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
