package ak.im.schedule;

import ib.h0_2;

import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Each accessor except trampoline passes its base field through an hc.a_2 method; trampoline
 * returns its field directly.
 */
public final class Schedulers {
    /**
     * Each Callable reads a holder field, so that scheduler is built only when call() first runs,
     * and at most once, under class initialization.
     */
    static final h0_2 single = hc.a_2.initSingleScheduler(new SingleCallable());
    static final h0_2 computation = hc.a_2.initComputationScheduler(new ComputationCallable());
    static final h0_2 io = hc.a_2.initIoScheduler(new IoCallable());
    static final h0_2 trampoline = bc.h_2.instance();
    static final h0_2 newThread = hc.a_2.initNewThreadScheduler(new NewThreadCallable());

    public static h0_2 computation() {
        return hc.a_2.onComputationScheduler(computation);
    }

    public static h0_2 from(Executor executor) {
        // A new instance on every call, and it does not pass through any hc.a_2 method.
        return new ExecutorScheduler(executor);
    }

    public static h0_2 io() {
        return hc.a_2.onIoScheduler(io);
    }

    public static h0_2 newThread() {
        return hc.a_2.onNewThreadScheduler(newThread);
    }

    /**
     * Stops whatever each accessor returns at the time of the call, so whatever hc.a_2 returns is
     * what gets stopped. bc.g_2 goes last.
     */
    public static void shutdown() {
        computation().shutdown();
        io().shutdown();
        newThread().shutdown();
        single().shutdown();
        trampoline().shutdown();
        bc.g_2.shutdown();
    }

    public static h0_2 single() {
        return hc.a_2.onSingleScheduler(single);
    }

    public static void start() {
        // Same order as shutdown(), through the same accessors.
        computation().start();
        io().start();
        newThread().start();
        single().start();
        trampoline().start();
        bc.g_2.start();
    }

    public static h0_2 trampoline() {
        return trampoline;
    }

    static final class ComputationCallable implements Callable<h0_2> {
        ComputationCallable() {
        }

        public h0_2 call()
                throws Exception {
            return ComputationHolder.scheduler;
        }
    }

    static final class SingleCallable implements Callable<h0_2> {
        SingleCallable() {
        }

        public h0_2 call()
                throws Exception {
            return SingleHolder.scheduler;
        }
    }

    static final class NewThreadCallable implements Callable<h0_2> {
        NewThreadCallable() {
        }

        public h0_2 call()
                throws Exception {
            return NewThreadHolder.scheduler;
        }
    }

    static final class IoCallable implements Callable<h0_2> {
        IoCallable() {
        }

        public h0_2 call()
                throws Exception {
            return IoHolder.scheduler;
        }
    }

    // Holders create each scheduler lazily on first access.
    static final class NewThreadHolder {
        static final h0_2 scheduler = new bc.d_2();
    }

    static final class IoHolder {
        static final h0_2 scheduler = new bc.c_2();
    }

    static final class ComputationHolder {
        static final h0_2 scheduler = new bc.a_2();
    }

    static final class SingleHolder {
        static final h0_2 scheduler = new io.reactivex.internal.schedulers.d_2();
    }
}
