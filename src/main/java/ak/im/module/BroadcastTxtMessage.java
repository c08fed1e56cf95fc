/*
 * Text broadcast message: it extends the base broadcast message with one content string. The
 * content is taken from the builder when composing, written into the attach JSON under its own
 * key, and read back from an attach string by initAttach.
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class BroadcastTxtMessage extends BroadcastBaseMessage {

    private String content;
    private final String CONTENT_KEY = "ck";

    public BroadcastTxtMessage(ArrayList<String> toLst, ChatMessageBuilder msgBuilder) {
        super(toLst, msgBuilder);
        this.content = msgBuilder.getContent();
    }

    @Override
    public JSONObject attachToJson() {
        JSONObject jsonObject = super.attachToJson();
        jsonObject.put(CONTENT_KEY, content);
        return jsonObject;
    }

    public String getContent() {
        return content;
    }

    @Override
    protected JSONObject initAttach(String attach) {
        JSONObject obj = super.initAttach(attach);
        this.content = obj.getString(CONTENT_KEY);
        return obj;
    }

    /**
     * Content stays null here until initAttach fills it.
     */
    public BroadcastTxtMessage(String msgId, long timestamp, String from, String to, String direct) {
        super(msgId, timestamp, from, to, direct);
    }

}
