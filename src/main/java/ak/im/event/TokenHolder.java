/*
 * Wraps one public token string that the constructor assigns.
 */
package ak.im.event;

public class TokenHolder {
    public TokenHolder(String token) {
        this.token = token;
    }

    public String token;
}
