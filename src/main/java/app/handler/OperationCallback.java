/*
 * Reports an operation's outcome: success, or failure with an error code and message.
 */
package app.handler;

public interface OperationCallback {
    public void success();
    public void fail(int errorcode, String errormsg);
}
