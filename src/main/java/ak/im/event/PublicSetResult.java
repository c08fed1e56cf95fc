/*
 * Bundles a success flag, an int code and an Akeychat.UserPublicSetResponse. The constructor
 * receives them in the order flag, errorCode, rsp.
 */
package ak.im.event;

import com.asim.protobuf.Akeychat;

public class PublicSetResult {
    public boolean success;
    public Akeychat.UserPublicSetResponse response;
    public int code;

    public PublicSetResult(boolean flag, int errorCode, Akeychat.UserPublicSetResponse rsp) {
        this.success = flag;
        this.code = errorCode;
        this.response = rsp;
    }

}
