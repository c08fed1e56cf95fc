package app.smack;

import ak.im.utils.AkeyChatUtils;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.GeneratedMessage;

public class IqResponseUtils {

    /**
     * Delegates to AkeyChatUtils; the message comes back as the type passed in.
     */
    public static <T extends GeneratedMessage> T dealIqResponseParam(Akeychat.OpBaseResult result, T request){
        return AkeyChatUtils.dealIqResponseParam(result, request);
    }
}
