package ak.im.listener2;

/**
 * 一个比较简单的回调接口
 */
public interface SimpleCallback {
    /**
     * 回调
     */
    public void callback();
}
