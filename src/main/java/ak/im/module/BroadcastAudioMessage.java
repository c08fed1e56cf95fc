/*
 * A broadcast voice message that adds the source file path and the audio length to the base
 * attachment JSON, under the keys "sk" and "lk". isPlaying is runtime playback state only; it is
 * never written to or read from the attachment.
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class BroadcastAudioMessage extends BroadcastBaseMessage {
    private String srcPath;
    private boolean isPlaying;
    private int timeLen;
    private static final String SRC_KEY="sk";
    private static final String LEN_KEY="lk";
    public BroadcastAudioMessage(ArrayList<String> sendTargets, ChatMessageBuilder builder) {
        super(sendTargets, builder);
        srcPath=builder.getSrcFilePath();
        timeLen=builder.getAudioLen();
    }

    /**
     * Puts the no-shot type again after super has already put it; the key and value are the same,
     * so the result does not change.
     */
    @Override
    public JSONObject attachToJson(){
        JSONObject jsonObject=super.attachToJson();
        jsonObject.put(SRC_KEY,srcPath);
        jsonObject.put(LEN_KEY,timeLen);
        jsonObject.put(NO_SHOT_TYPE_KEY,noShotType);
        return jsonObject;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public int getTimeLen() {
        return timeLen;
    }

    /**
     * Runs from the base constructor, before this class's constructor body. getInteger's result is
     * unboxed into an int, so a stored attachment is expected to contain "lk".
     */
    @Override
    protected JSONObject initAttach(String attach) {
        JSONObject jsonObject= super.initAttach(attach);
        srcPath=jsonObject.getString(SRC_KEY);
        timeLen=jsonObject.getInteger(LEN_KEY);
        return jsonObject;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Restores a stored message; srcPath and timeLen are set by the overridden initAttach inside
     * super().
     */
    public BroadcastAudioMessage(String contentType, long timestamp, String destroy, String attachment, String targets) {
        super(contentType, timestamp, destroy, attachment, targets);
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
