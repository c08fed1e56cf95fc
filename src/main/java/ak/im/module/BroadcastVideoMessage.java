/*
 * Video broadcast message that adds a source file path and a thumbnail path to the base broadcast
 * message. Both come from the builder when composing, are written into the attach JSON beside the
 * base fields, and are read back from an attach string by initAttach.
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class BroadcastVideoMessage extends BroadcastBaseMessage {
    /**
     * Short keys for the two paths inside the attach JSON; attachToJson and initAttach must use
     * the same ones.
     */
    private static final String SRC_KEY = "sk";
    private static final String THUMB_KEY = "tk";

    private String srcPath;
    private String thumbPath;

    public BroadcastVideoMessage(ArrayList<String> arrayList, ChatMessageBuilder chatMessageBuilder) {
        super(arrayList,chatMessageBuilder);
        this.srcPath = chatMessageBuilder.getSrcFilePath();
        this.thumbPath = chatMessageBuilder.getThumbnailPath();
    }

    @Override
    public JSONObject attachToJson(){
        final JSONObject jo = super.attachToJson();
        jo.put(SRC_KEY,this.srcPath);
        jo.put(THUMB_KEY,this.thumbPath);
        return jo;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    @Override
    protected JSONObject initAttach(String attach) {
        final JSONObject jo = super.initAttach(attach);
        this.srcPath = jo.getString(SRC_KEY);
        this.thumbPath = jo.getString(THUMB_KEY);
        return jo;
    }

    public BroadcastVideoMessage(String msgId, long timestamp, String from, String to, String direct) {
        super(msgId, timestamp, from, to, direct);
    }
}
