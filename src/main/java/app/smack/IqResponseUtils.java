package app.smack;

import ak.im.utils.AkeyChatUtils;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.GeneratedMessage;

public class IqResponseUtils {

    /**
     * Delegates to AkeyChatUtils; callers cast the returned message back to the type they passed
     * in.
     */
    public static GeneratedMessage dealIqResponseParam(Akeychat.OpBaseResult result, GeneratedMessage request){
        return AkeyChatUtils.dealIqResponseParam(result, request);
    }
}
