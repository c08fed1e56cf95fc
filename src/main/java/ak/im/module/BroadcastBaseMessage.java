/*
 * Base class for messages sent to a list of targets in one batch. Outgoing messages are built from
 * a ChatMessageBuilder. Stored messages are rebuilt from their content type, timestamp, destroy
 * value, attachment JSON string and targets JSON array string. Subclasses extend the attachToJson
 * and initAttach pair, each calling super first, so the attachment always carries the no-shot type
 * plus the subclass keys. targetsToJsonArray gives the matching form for the targets.
 */
package ak.im.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public abstract class BroadcastBaseMessage {

    /**
     * Set only through setId; neither constructor assigns it.
     */
    private long id;

    public String getContentType() {
        return contentType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    protected String contentType;

    protected long timestamp;

    protected String destroy;

    public String getDestroy() {
        return destroy;
    }

    protected String mAttachment;
    protected ArrayList<String> sendTargets;
    protected String noShotType;
    /**
     * Starts empty; the builder constructor replaces it with the builder's batch sign.
     */
    private String sign="";
    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getmAttachment() {
        return mAttachment;
    }

    public ArrayList<String> getSendTargets() {
        return sendTargets;
    }

    public void setSendTargets(ArrayList<String> sendTargets) {
        this.sendTargets = sendTargets;
    }

    public String getNoShotType() {
        return noShotType;
    }

    protected static final String NO_SHOT_TYPE_KEY="nst_k";
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Leaves mAttachment null; the attachment is produced on demand by attachToJson.
     */
    public BroadcastBaseMessage(ArrayList<String> sendTargets, ChatMessageBuilder builder){
        this.sendTargets=sendTargets;
        this.contentType=builder.getMessageContentType();
        this.destroy =builder.getDestroy();
        this.timestamp=builder.getTimestamp();
       this.noShotType=builder.getDestroyType();
       this.sign=builder.getBatchSign();
    }
    public BroadcastBaseMessage(String contentType, long timestamp, String destroyR, String attachment, String targets){
      this.contentType=contentType;
      this.destroy=destroyR;
      this.timestamp=timestamp;
      this.mAttachment=attachment;
      // Calls the overridable initAttach while the subclass is still being constructed. Fields
      // that an override sets here must have no initializer, because initializers run after
      // super() returns and would overwrite the parsed values.
      initAttach(attachment);
      // For example, the targets string ["a","b"] yields sendTargets [a, b], in the same order.
      JSONArray jsonArray= JSON.parseArray(targets);
      int len=jsonArray.size();
      sendTargets=new ArrayList<>(jsonArray.size());
      for(int i=0;i<len;i++){
          sendTargets.add(jsonArray.getString(i));
      }

    }

    protected JSONObject initAttach(String attach) {
        JSONObject jsonObject= JSON.parseObject(attach);
        // The null check covers a parse that yields no object. Without the key, noShotType stays
        // null.
        if (jsonObject!=null&&jsonObject.containsKey(NO_SHOT_TYPE_KEY)){
            noShotType=jsonObject.getString(NO_SHOT_TYPE_KEY);
        }
        return jsonObject;
    }

    public JSONObject attachToJson(){
        JSONObject jsonObject=new JSONObject();
        jsonObject.put(NO_SHOT_TYPE_KEY,noShotType);
        return jsonObject;
    }

    /**
     * Copies sendTargets, in order, into a new array sized to the list.
     */
    public final JSONArray targetsToJsonArray(){
        JSONArray jsonArray=new JSONArray(sendTargets.size());
        for (String target:sendTargets){
            jsonArray.add(target);
        }
        return jsonArray;
    }
}
