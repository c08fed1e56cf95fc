/*
 * A broadcast file message whose attachment stores only the source path, under "sk". The file name
 * is recomputed from that path with FileUtil.getFileName, both when built from a builder and when
 * restored, so the name never appears in the attachment JSON.
 */
package ak.im.module;

import ak.im.utils.FileUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class BroadcastFileMessage extends BroadcastBaseMessage {
    private String srcPath;
    private String fileName;
    /**
     * A final instance field with a constant initializer is a compile-time constant that gets
     * inlined, so initAttach can use it even while super() is running.
     */
    private final String SRC_KEY="sk";

    public BroadcastFileMessage(ArrayList<String> sendTargets, ChatMessageBuilder builder) {
        super(sendTargets, builder);
        srcPath=builder.getSrcFilePath();
        fileName=FileUtil.getFileName(srcPath);
    }

    public String getFileName() {
        return fileName;
    }

    public String getSrcPath() {
        return srcPath;
    }
    @Override
    protected JSONObject initAttach(String attach) {
        // Runs inside the base constructor, so fileName is derived here rather than in a subclass
        // constructor body.
        JSONObject jsonObject= super.initAttach(attach);
        srcPath=jsonObject.getString(SRC_KEY);
        fileName=FileUtil.getFileName(srcPath);
        return jsonObject;
    }

    @Override
    public JSONObject attachToJson(){
        JSONObject jsonObject=super.attachToJson();
        jsonObject.put(SRC_KEY,srcPath);
        return jsonObject;
    }

    public BroadcastFileMessage(String contentType, long timestamp, String destroy, String attachment, String targets) {
        super(contentType, timestamp, destroy, attachment, targets);
    }
}
