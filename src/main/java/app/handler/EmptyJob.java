/*
 * A task whose execute returns at once without doing anything.
 */
package app.handler;

public class EmptyJob implements ExecutableTask {
    @Override
    public void execute() {}

}
