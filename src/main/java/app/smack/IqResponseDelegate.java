/*
 * Forwards an IQ response and its OpBaseResult to AkeyChatUtils.dealIqResponseParam and returns
 * whatever message that method produces.
 */
package app.smack;

import ak.im.utils.AkeyChatUtils;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.GeneratedMessage;

public class IqResponseDelegate {

    public static <T extends GeneratedMessage> T dealIqResponseParam(Akeychat.OpBaseResult result, T generatedMessage) {
        return AkeyChatUtils.dealIqResponseParam(result, generatedMessage);
    }
}
