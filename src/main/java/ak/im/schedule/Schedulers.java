/*
 * Hands out process-wide RxJava schedulers. The single, computation, io and new-thread schedulers
 * come from static base fields built once at class initialization and are passed through
 * RxJavaPlugins on each accessor call. Trampoline is a shared TrampolineScheduler instance, and
 * from wraps a caller's Executor. The four base fields get their schedulers from small Callables
 * that read static holder classes, so each scheduler object is created when its holder class is
 * first initialized. start and shutdown walk the five accessors in the same order and then act on
 * SchedulerPoolFactory.
 */
package ak.im.schedule;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Each accessor except trampoline passes its base field through an RxJavaPlugins method; trampoline
 * returns its field directly.
 */
public final class Schedulers {
    /**
     * RxJavaPlugins.initSingleScheduler applies an installed init handler to the Callable if one
     * is set, otherwise it calls the Callable and requires a non-null result; whichever scheduler
     * comes back stays in this field for the life of the class.
     */
    static final Scheduler single = RxJavaPlugins.initSingleScheduler(new SingleCallable());
    static final Scheduler computation = RxJavaPlugins.initComputationScheduler(new ComputationCallable());
    static final Scheduler io = RxJavaPlugins.initIoScheduler(new IoCallable());
    /**
     * Not routed through any RxJavaPlugins init method, so no init handler can replace it.
     */
    static final Scheduler trampoline = TrampolineScheduler.instance();
    static final Scheduler newThread = RxJavaPlugins.initNewThreadScheduler(new NewThreadCallable());

    public static Scheduler computation() {
        // The on-hook is applied at every call, so a handler installed later still changes what
        // this returns; with no handler the base field comes back as is.
        return RxJavaPlugins.onComputationScheduler(computation);
    }

    public static Scheduler from(Executor executor) {
        // A new instance on every call, and it does not pass through any RxJavaPlugins method.
        return new ExecutorScheduler(executor, false);
    }

    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(io);
    }

    public static Scheduler newThread() {
        return RxJavaPlugins.onNewThreadScheduler(newThread);
    }

    /**
     * Stops whatever each accessor returns at the time of the call, so whatever RxJavaPlugins returns is
     * what gets stopped. SchedulerPoolFactory goes last.
     */
    public static void shutdown() {
        computation().shutdown();
        io().shutdown();
        newThread().shutdown();
        single().shutdown();
        trampoline().shutdown();
        SchedulerPoolFactory.shutdown();
    }

    public static Scheduler single() {
        return RxJavaPlugins.onSingleScheduler(single);
    }

    /**
     * Same order as shutdown, with SchedulerPoolFactory started after the five schedulers.
     */
    public static void start() {
        computation().start();
        io().start();
        newThread().start();
        single().start();
        trampoline().start();
        SchedulerPoolFactory.start();
    }

    public static Scheduler trampoline() {
        return trampoline;
    }

    /**
     * Reading ComputationHolder.scheduler in call is what first initializes that holder class and
     * so constructs the ComputationScheduler.
     */
    static final class ComputationCallable implements Callable<Scheduler> {
        ComputationCallable() {
        }

        public Scheduler call()
                throws Exception {
            return ComputationHolder.scheduler;
        }
    }

    static final class SingleCallable implements Callable<Scheduler> {
        SingleCallable() {
        }

        public Scheduler call()
                throws Exception {
            return SingleHolder.scheduler;
        }
    }

    static final class NewThreadCallable implements Callable<Scheduler> {
        NewThreadCallable() {
        }

        public Scheduler call()
                throws Exception {
            return NewThreadHolder.scheduler;
        }
    }

    static final class IoCallable implements Callable<Scheduler> {
        IoCallable() {
        }

        public Scheduler call()
                throws Exception {
            return IoHolder.scheduler;
        }
    }

    // Holders create each scheduler lazily on first access.
    static final class NewThreadHolder {
        static final Scheduler scheduler = new NewThreadScheduler();
    }

    static final class IoHolder {
        static final Scheduler scheduler = new IoScheduler();
    }

    static final class ComputationHolder {
        static final Scheduler scheduler = new ComputationScheduler();
    }

    static final class SingleHolder {
        static final Scheduler scheduler = new SingleScheduler();
    }
}
