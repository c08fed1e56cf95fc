/*
 * Keeps the refused result and uses its description as the message; a null result gives a null
 * message and a null mResult.
 */
package ak.im.module;

import com.asim.protobuf.Akeychat;

/**
 * An upload token the server refused; mResult holds its return code and description.
 */
public class TokenException extends Exception {
    public Akeychat.OpBaseResult mResult;

    public TokenException(Akeychat.OpBaseResult result) {
        super(result == null ? null : result.getDescription());
        this.mResult = result;
    }
}
