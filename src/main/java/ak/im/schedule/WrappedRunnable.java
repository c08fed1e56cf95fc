/*
 * Lets an object expose the Runnable it wraps through getWrappedRunnable.
 */
package ak.im.schedule;

public interface WrappedRunnable {

  Runnable getWrappedRunnable();
}
