/*
 * A broadcast entry that carries only the base fields taken from a builder. It has no targets and
 * no attachment, so both attachment methods return null.
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

public class BroadcastTimestampMessage extends BroadcastBaseMessage {
    public BroadcastTimestampMessage(ChatMessageBuilder builder) {
        super(null, builder);
    }

    @Override
    protected JSONObject initAttach(String attach) {
        return null;
    }

    @Override
    public JSONObject attachToJson() {
        return null;
    }
}
