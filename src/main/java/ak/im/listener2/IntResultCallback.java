package ak.im.listener2;

/**
 * 以一个整数返回结果的回调
 */
public interface IntResultCallback {
    /**
     * 回调结果
     */
    void onResult(int result);
}
