/*
 * Unchecked exception that carries a description and a numeric code in public fields.
 */
package ak.im.module;

public class DiscoverException extends RuntimeException {

    /** 未知异常 */
    public static int UNKNOW = -1;

    public int mCode;

    public String mDes;

    /**
     * The description is not passed to the superclass, so getMessage() returns null; read mDes
     * instead.
     */
    public DiscoverException(String des, int code) {
        mDes = des;
        mCode = code;
    }

}
