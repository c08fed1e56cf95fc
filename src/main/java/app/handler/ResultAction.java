/*
 * An action for XmppExecutor: -1 asks for a retry and 0 marks success.
 */
package app.handler;

public interface ResultAction {
    int execut();
}
