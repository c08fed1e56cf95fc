package app.smack;

import ak.im.utils.AkeyChatUtils;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.GeneratedMessage;

public class IqResponseDelegate {

    /**
     * Thin pass-through so callers in this package need not import AkeyChatUtils.
     */
    public static GeneratedMessage dealIqResponseParam(Akeychat.OpBaseResult result, GeneratedMessage generatedMessage) {
        return AkeyChatUtils.dealIqResponseParam(result, generatedMessage);
    }
}
