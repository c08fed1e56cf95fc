/*
 * All state is one AtomicReference holding the upstream Disposable, with the shared DISPOSED
 * sentinel as its end state; onSubscribe, dispose and isDisposed work only through that reference,
 * so they need no lock across threads. A subclass overriding onError without calling super loses
 * the warning log.
 */
package observer;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's base observer: subclasses handle onNext; an error is logged unless they handle it,
 * completion does nothing. It holds its subscription, so callers can dispose of it and ask
 * whether it is disposed.
 */
public abstract class ResultObserver<T> implements Observer<T>, Disposable {
    private static final String TAG = "ResultObserver";

    private final AtomicReference<Disposable> upstream = new AtomicReference<>();

    @Override
    public void onSubscribe(Disposable d) {
        if (!upstream.compareAndSet(null, d)) {
            // one subscription per observer: a second one, or one after dispose, is cancelled
            d.dispose();
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.w(TAG, "observed error", e);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void dispose() {
        // getAndSet both marks this observer disposed and takes the old upstream in one step, so
        // of two racing dispose calls only one sees the real Disposable. Disposing before
        // onSubscribe leaves DISPOSED stored, and the later compareAndSet then fails.
        Disposable d = upstream.getAndSet(DISPOSED);
        if (d != null && d != DISPOSED) {
            d.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return upstream.get() == DISPOSED;
    }

    /**
     * Compared by identity only; the check in dispose keeps it from being treated as a real
     * upstream, and isDisposed is true exactly when it is stored.
     */
    private static final Disposable DISPOSED = new Disposable() {
        @Override
        public void dispose() {
        }

        @Override
        public boolean isDisposed() {
            return true;
        }
    };
}
