/*
 * Unchecked exception carrying a description in des and an errorCode (-1 by default); getMessage
 * stays null.
 */
package ak.im.module;

public class AKStrException extends RuntimeException {

    public int errorCode;
    public String des;
    public AKStrException(String s) {
        errorCode = -1;
        this.des = s;
    }

    public AKStrException(String des, int errorCode) {
        this.des = des;
        this.errorCode = errorCode;
    }
}
