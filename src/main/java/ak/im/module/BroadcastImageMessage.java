/*
 * A broadcast image message whose attachment adds only the source path, under "sk", to the base
 * no-shot type. Both constructors fill srcPath; the one taking stored strings does it through the
 * overridden initAttach.
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class BroadcastImageMessage extends BroadcastBaseMessage {
    private String srcPath;
    /**
     * Like the file message key, this is inlined as a constant, so it is usable during super
     * construction.
     */
    private final String SRC_KEY="sk";
    public BroadcastImageMessage(ArrayList<String> sendTargets, ChatMessageBuilder builder) {
        super(sendTargets,builder);
        srcPath=builder.getSrcFilePath();
    }

    public String getSrcPath() {
        return srcPath;
    }
    @Override
    protected JSONObject initAttach(String attach) {
        JSONObject jsonObject= super.initAttach(attach);
        srcPath=jsonObject.getString(SRC_KEY);
        return jsonObject;
    }

    @Override
    public JSONObject attachToJson(){
        JSONObject jsonObject=super.attachToJson();
        jsonObject.put(SRC_KEY,srcPath);
        return jsonObject;
    }

    public BroadcastImageMessage(String contentType, long timestamp, String destroy, String attachment, String targets) {
        super(contentType, timestamp, destroy, attachment, targets);
    }
}
