/*
 * Has one method and no result; SmsCodeSender catches and logs any exception it throws.
 */
package app.handler;

/**
 * One unit of work queued on a manager's worker (sending, receiving, database writes) or run
 * behind a progress dialog; execute() does the work on the thread that runs it.
 */
public interface ExecutableTask {
    void execute();
}
