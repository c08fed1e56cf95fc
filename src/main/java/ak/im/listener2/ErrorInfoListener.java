/*
 * A single method, so a lambda can receive both the server's code and its text.
 */
package ak.im.listener2;

/**
 * 接收操作过程中服务器返回的错误码和错误信息
 */
public interface ErrorInfoListener {
    void setErrorInfo(int errorCode, String errorInfo);
}
